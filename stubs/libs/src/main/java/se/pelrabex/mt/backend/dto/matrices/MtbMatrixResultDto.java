package se.pelrabex.mt.backend.dto.matrices;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbMatrixResultDto {
    private List<String> xColors;
    private List<String> yColors;
    private List<List<MtbMatrixHeaderDto>> xList;
    private List<List<MtbMatrixHeaderDto>> yList;

    @JsonProperty("xColors")
    public List<String> getXColors() {
        return xColors;
    }

    @JsonProperty("xColors")
    public void setXColors(List<String> xColors) {
        this.xColors = xColors;
    }

    @JsonProperty("yColors")
    public List<String> getYColors() {
        return yColors;
    }

    @JsonProperty("yColors")
    public void setYColors(List<String> yColors) {
        this.yColors = yColors;
    }

    @JsonProperty("xList")
    public List<List<MtbMatrixHeaderDto>> getXList() {
        return xList;
    }

    @JsonProperty("xList")
    public void setXList(List<List<MtbMatrixHeaderDto>> xList) {
        this.xList = xList;
    }

    @JsonProperty("yList")
    public List<List<MtbMatrixHeaderDto>> getYList() {
        return yList;
    }

    @JsonProperty("yList")
    public void setYList(List<List<MtbMatrixHeaderDto>> yList) {
        this.yList = yList;
    }
}
