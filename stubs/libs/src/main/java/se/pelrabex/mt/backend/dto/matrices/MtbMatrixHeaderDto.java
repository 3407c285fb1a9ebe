package se.pelrabex.mt.backend.dto.matrices;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbMatrixHeaderDto {
    private Type type;
    private String title;
    private String prefix;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /** What a header cell refers to. */
    public enum Type {
        MODEL, SYMBOL, DOCUMENT
    }
}
