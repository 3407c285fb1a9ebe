package se.pelrabex.mt.backend.dto.query;

import java.util.List;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbListResultDto {
    private String title;
    private String resultType;
    private List<MtbListResultColumnHeaderDto> columns;
    private List<MtbListResultRowDto> rows;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public List<MtbListResultColumnHeaderDto> getColumns() {
        return columns;
    }

    public void setColumns(List<MtbListResultColumnHeaderDto> columns) {
        this.columns = columns;
    }

    public List<MtbListResultRowDto> getRows() {
        return rows;
    }

    public void setRows(List<MtbListResultRowDto> rows) {
        this.rows = rows;
    }
}
