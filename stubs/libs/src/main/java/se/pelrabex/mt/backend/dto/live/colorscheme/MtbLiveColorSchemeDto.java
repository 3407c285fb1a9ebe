package se.pelrabex.mt.backend.dto.live.colorscheme;

import se.pelrabex.mt.backend.dto.live.MtbLiveStrokeDto;

import java.util.Map;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbLiveColorSchemeDto {
    private Map<String, ColorTransform> symbolTransformers;
    private Map<String, MtbLiveStrokeDto> symbolBorderStrokes;
    private Map<String, String> symbolLabelColors;
    private Map<String, MtbLiveStrokeDto> relationStrokes;
    private Map<String, String> relationLabelColors;

    public Map<String, ColorTransform> getSymbolTransformers() {
        return symbolTransformers;
    }

    public void setSymbolTransformers(Map<String, ColorTransform> symbolTransformers) {
        this.symbolTransformers = symbolTransformers;
    }

    public Map<String, MtbLiveStrokeDto> getSymbolBorderStrokes() {
        return symbolBorderStrokes;
    }

    public void setSymbolBorderStrokes(Map<String, MtbLiveStrokeDto> symbolBorderStrokes) {
        this.symbolBorderStrokes = symbolBorderStrokes;
    }

    public Map<String, String> getSymbolLabelColors() {
        return symbolLabelColors;
    }

    public void setSymbolLabelColors(Map<String, String> symbolLabelColors) {
        this.symbolLabelColors = symbolLabelColors;
    }

    public Map<String, MtbLiveStrokeDto> getRelationStrokes() {
        return relationStrokes;
    }

    public void setRelationStrokes(Map<String, MtbLiveStrokeDto> relationStrokes) {
        this.relationStrokes = relationStrokes;
    }

    public Map<String, String> getRelationLabelColors() {
        return relationLabelColors;
    }

    public void setRelationLabelColors(Map<String, String> relationLabelColors) {
        this.relationLabelColors = relationLabelColors;
    }

    /** Colour change of a symbol: an HSB shift (each part nullable) or a fixed colour. */
    public record ColorTransform(Float h, Float s, Float b, String color) {
    }
}
