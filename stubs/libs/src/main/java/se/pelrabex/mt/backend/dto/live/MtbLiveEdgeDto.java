package se.pelrabex.mt.backend.dto.live;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbLiveEdgeDto {
    private String edgeType;
    private MtbLiveStrokeDto stroke;
    private MtbLiveFontDto font = new MtbLiveFontDto();

    public String getEdgeType() {
        return edgeType;
    }

    public void setEdgeType(String edgeType) {
        this.edgeType = edgeType;
    }

    public MtbLiveStrokeDto getStroke() {
        return stroke;
    }

    public void setStroke(MtbLiveStrokeDto stroke) {
        this.stroke = stroke;
    }

    public MtbLiveFontDto getFont() {
        return font;
    }

    public void setFont(MtbLiveFontDto font) {
        this.font = font;
    }
}
