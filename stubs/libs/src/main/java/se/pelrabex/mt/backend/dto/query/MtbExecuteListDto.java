package se.pelrabex.mt.backend.dto.query;

import se.pelrabex.mt.backend.dto.MtbModelContextDto;

import java.util.List;
import java.util.UUID;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbExecuteListDto {
    public MtbExecuteListDto(UUID language, boolean approvedVersions) {
        this.language = language;
        this.approvedVersions = approvedVersions;
    }

    private UUID language;
    private boolean approvedVersions;
    private MtbModelContextDto.Id modelContext;
    private List<MtbQueryContextType> overrideResultContext;
    private UUID filterOnModel;

    public UUID getLanguage() {
        return language;
    }

    public void setLanguage(UUID language) {
        this.language = language;
    }

    public boolean isApprovedVersions() {
        return approvedVersions;
    }

    public void setApprovedVersions(boolean approvedVersions) {
        this.approvedVersions = approvedVersions;
    }

    public MtbModelContextDto.Id getModelContext() {
        return modelContext;
    }

    public void setModelContext(MtbModelContextDto.Id modelContext) {
        this.modelContext = modelContext;
    }

    public List<MtbQueryContextType> getOverrideResultContext() {
        return overrideResultContext;
    }

    public void setOverrideResultContext(List<MtbQueryContextType> overrideResultContext) {
        this.overrideResultContext = overrideResultContext;
    }

    public UUID getFilterOnModel() {
        return filterOnModel;
    }

    public void setFilterOnModel(UUID filterOnModel) {
        this.filterOnModel = filterOnModel;
    }
}
