package se.pelrabex.mt.backend.dto.live;

import java.util.Map;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbLiveRelationDto {
    private String edgeType;
    private String owningModelRef;
    private String objectRef;
    private String objectPrefix;
    private Map<MtbLiveLocaleDto, String> titles;

    public String getEdgeType() {
        return edgeType;
    }

    public void setEdgeType(String edgeType) {
        this.edgeType = edgeType;
    }

    public String getOwningModelRef() {
        return owningModelRef;
    }

    public void setOwningModelRef(String owningModelRef) {
        this.owningModelRef = owningModelRef;
    }

    public String getObjectRef() {
        return objectRef;
    }

    public void setObjectRef(String objectRef) {
        this.objectRef = objectRef;
    }

    public String getObjectPrefix() {
        return objectPrefix;
    }

    public void setObjectPrefix(String objectPrefix) {
        this.objectPrefix = objectPrefix;
    }

    public Map<MtbLiveLocaleDto, String> getTitles() {
        return titles;
    }

    public void setTitles(Map<MtbLiveLocaleDto, String> titles) {
        this.titles = titles;
    }
}
