package se.pelrabex.mt.backend.dto.live.colorscheme;

import se.pelrabex.mt.backend.dto.live.MtbLiveStrokeDto;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbLiveDecoratorDto {
    private String symbolType;
    private MtbLiveDecoratorFilterDto filter;
    private int index;
    private Appearance appearance;

    public String getSymbolType() {
        return symbolType;
    }

    public void setSymbolType(String symbolType) {
        this.symbolType = symbolType;
    }

    public MtbLiveDecoratorFilterDto getFilter() {
        return filter;
    }

    public void setFilter(MtbLiveDecoratorFilterDto filter) {
        this.filter = filter;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Appearance getAppearance() {
        return appearance;
    }

    public void setAppearance(Appearance appearance) {
        this.appearance = appearance;
    }

    /** How a decorated symbol is drawn. */
    public static class Appearance {
        private MtbLiveColorSchemeDto.ColorTransform fill;
        private MtbLiveStrokeDto stroke;
        private String textColor;

        public MtbLiveColorSchemeDto.ColorTransform getFill() {
            return fill;
        }

        public void setFill(MtbLiveColorSchemeDto.ColorTransform fill) {
            this.fill = fill;
        }

        public MtbLiveStrokeDto getStroke() {
            return stroke;
        }

        public void setStroke(MtbLiveStrokeDto stroke) {
            this.stroke = stroke;
        }

        public String getTextColor() {
            return textColor;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }
    }
}
