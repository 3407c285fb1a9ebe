package se.pelrabex.mt.backend.dto.live;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbLiveVertexDto {
    private long oid;
    private MtbLiveVertexStylesDto styles;
    private boolean manualLabelColor;
    private MtbLiveFontDto font = new MtbLiveFontDto();

    public long getOid() {
        return oid;
    }

    public void setOid(long oid) {
        this.oid = oid;
    }

    public MtbLiveVertexStylesDto getStyles() {
        return styles;
    }

    public void setStyles(MtbLiveVertexStylesDto styles) {
        this.styles = styles;
    }

    public boolean isManualLabelColor() {
        return manualLabelColor;
    }

    public void setManualLabelColor(boolean manualLabelColor) {
        this.manualLabelColor = manualLabelColor;
    }

    public MtbLiveFontDto getFont() {
        return font;
    }

    public void setFont(MtbLiveFontDto font) {
        this.font = font;
    }
}
