package se.pelrabex.mt.backend.dto.matrices;

import se.pelrabex.mt.backend.dto.MtbModelContextDto;

import java.util.UUID;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbExecuteMatrixDto {
    private UUID language;
    private MtbModelContextDto.Id modelContext;
    private boolean lockedRevisions;
    private boolean includeInitialRevisions;
    private UUID filterOnModel;

    public UUID getLanguage() {
        return language;
    }

    public void setLanguage(UUID language) {
        this.language = language;
    }

    public MtbModelContextDto.Id getModelContext() {
        return modelContext;
    }

    public void setModelContext(MtbModelContextDto.Id modelContext) {
        this.modelContext = modelContext;
    }

    public boolean isLockedRevisions() {
        return lockedRevisions;
    }

    public void setLockedRevisions(boolean lockedRevisions) {
        this.lockedRevisions = lockedRevisions;
    }

    public boolean isIncludeInitialRevisions() {
        return includeInitialRevisions;
    }

    public void setIncludeInitialRevisions(boolean includeInitialRevisions) {
        this.includeInitialRevisions = includeInitialRevisions;
    }

    public UUID getFilterOnModel() {
        return filterOnModel;
    }

    public void setFilterOnModel(UUID filterOnModel) {
        this.filterOnModel = filterOnModel;
    }
}
