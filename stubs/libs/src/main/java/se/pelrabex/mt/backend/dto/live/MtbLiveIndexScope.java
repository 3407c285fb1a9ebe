package se.pelrabex.mt.backend.dto.live;

import java.util.Set;
import java.util.UUID;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbLiveIndexScope {
    private Set<UUID> languages;
    private boolean includeModelPrefix;
    private boolean includeObjectPrefix;
    private boolean includeDocumentPrefix;
    private boolean includeModelDocuments;
    private boolean includeObjectDocuments;
    private Set<UUID> documentUuidsUsedInMenus;
    private Set<UUID> usedListUuids;
    private Set<String> usedMatrixKeys;

    public Set<UUID> getLanguages() {
        return languages;
    }

    public void setLanguages(Set<UUID> languages) {
        this.languages = languages;
    }

    public boolean isIncludeModelPrefix() {
        return includeModelPrefix;
    }

    public void setIncludeModelPrefix(boolean includeModelPrefix) {
        this.includeModelPrefix = includeModelPrefix;
    }

    public boolean isIncludeObjectPrefix() {
        return includeObjectPrefix;
    }

    public void setIncludeObjectPrefix(boolean includeObjectPrefix) {
        this.includeObjectPrefix = includeObjectPrefix;
    }

    public boolean isIncludeDocumentPrefix() {
        return includeDocumentPrefix;
    }

    public void setIncludeDocumentPrefix(boolean includeDocumentPrefix) {
        this.includeDocumentPrefix = includeDocumentPrefix;
    }

    public boolean isIncludeModelDocuments() {
        return includeModelDocuments;
    }

    public void setIncludeModelDocuments(boolean includeModelDocuments) {
        this.includeModelDocuments = includeModelDocuments;
    }

    public boolean isIncludeObjectDocuments() {
        return includeObjectDocuments;
    }

    public void setIncludeObjectDocuments(boolean includeObjectDocuments) {
        this.includeObjectDocuments = includeObjectDocuments;
    }

    public Set<UUID> getDocumentUuidsUsedInMenus() {
        return documentUuidsUsedInMenus;
    }

    public void setDocumentUuidsUsedInMenus(Set<UUID> documentUuidsUsedInMenus) {
        this.documentUuidsUsedInMenus = documentUuidsUsedInMenus;
    }

    public Set<UUID> getUsedListUuids() {
        return usedListUuids;
    }

    public void setUsedListUuids(Set<UUID> usedListUuids) {
        this.usedListUuids = usedListUuids;
    }

    public Set<String> getUsedMatrixKeys() {
        return usedMatrixKeys;
    }

    public void setUsedMatrixKeys(Set<String> usedMatrixKeys) {
        this.usedMatrixKeys = usedMatrixKeys;
    }
}
