/*
 * Mutable JSON holder for an executed list, filled through setters and serialized without null
 * fields. Nothing here ties the rows to the columns, so the code filling it must keep the two
 * consistent.
 */
package se.pelrabex.live.web.dto.pages.store;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * An executed list: its title, result type, column ids and rows.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PagesListDto {

    private String title;
    private String type;
    /**
     * Optional: it is left out of the JSON while it stays null.
     */
    private String filename;
    /**
     * Column ids, stored by reference as given and not copied.
     */
    private List<String> columns;
    private List<PagesListRow> rows;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public List<String> getColumns() {
        return columns;
    }

    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    public List<PagesListRow> getRows() {
        return rows;
    }

    public void setRows(List<PagesListRow> rows) {
        this.rows = rows;
    }
}
