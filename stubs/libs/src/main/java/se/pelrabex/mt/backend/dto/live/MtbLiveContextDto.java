package se.pelrabex.mt.backend.dto.live;

import java.util.List;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbLiveContextDto {
    public MtbLiveContextDto(List<Long> modelIds) {
        this.modelIds = modelIds;
    }

    private List<Long> modelIds;

    public List<Long> getModelIds() {
        return modelIds;
    }
}
