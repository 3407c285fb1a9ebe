package se.pelrabex.mt.backend.dto.live;

import java.util.Map;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbLiveVertexStylesDto {
    private String rgbTransform;
    private MtbLiveVertexHSBTransform hsbTransform;
    private MtbLiveStrokeDto borderStroke;
    private String fontColor;
    private Map<MtbLiveLocaleDto, MtbLiveVertexStylesDto> override;

    public String getRgbTransform() {
        return rgbTransform;
    }

    public void setRgbTransform(String rgbTransform) {
        this.rgbTransform = rgbTransform;
    }

    public MtbLiveVertexHSBTransform getHsbTransform() {
        return hsbTransform;
    }

    public void setHsbTransform(MtbLiveVertexHSBTransform hsbTransform) {
        this.hsbTransform = hsbTransform;
    }

    public MtbLiveStrokeDto getBorderStroke() {
        return borderStroke;
    }

    public void setBorderStroke(MtbLiveStrokeDto borderStroke) {
        this.borderStroke = borderStroke;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public Map<MtbLiveLocaleDto, MtbLiveVertexStylesDto> getOverride() {
        return override;
    }

    public void setOverride(Map<MtbLiveLocaleDto, MtbLiveVertexStylesDto> override) {
        this.override = override;
    }
}
