package se.pelrabex.mt.backend.dto.live;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbLiveSearchResultDto {
    private String type;
    private String id;
    private String title;
    private String objectRef;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getObjectRef() {
        return objectRef;
    }

    public void setObjectRef(String objectRef) {
        this.objectRef = objectRef;
    }
}
