package se.pelrabex.mt.backend.dto.query;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbListResultColumnHeaderDto {
    private String id;
    private String separator;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSeparator() {
        return separator;
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }
}
