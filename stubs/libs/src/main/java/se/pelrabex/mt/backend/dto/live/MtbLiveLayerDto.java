package se.pelrabex.mt.backend.dto.live;

import java.util.Map;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbLiveLayerDto {
    private long id;
    private boolean backgroundLayer;
    private Map<MtbLiveLocaleDto, String> titles;
    private String modelType;
    private String icon;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isBackgroundLayer() {
        return backgroundLayer;
    }

    public void setBackgroundLayer(boolean backgroundLayer) {
        this.backgroundLayer = backgroundLayer;
    }

    public Map<MtbLiveLocaleDto, String> getTitles() {
        return titles;
    }

    public void setTitles(Map<MtbLiveLocaleDto, String> titles) {
        this.titles = titles;
    }

    public String getModelType() {
        return modelType;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
