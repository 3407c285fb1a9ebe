package se.pelrabex.mt.backend.dto.live;

import java.util.List;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbLiveStrokeDto {
    private Float width;
    private String color;
    private List<Float> dashes;

    public Float getWidth() {
        return width;
    }

    public void setWidth(Float width) {
        this.width = width;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public List<Float> getDashes() {
        return dashes;
    }

    public void setDashes(List<Float> dashes) {
        this.dashes = dashes;
    }
}
