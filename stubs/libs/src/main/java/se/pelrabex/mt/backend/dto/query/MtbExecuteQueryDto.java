package se.pelrabex.mt.backend.dto.query;

import se.pelrabex.mt.backend.dto.MtbModelContextDto;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbExecuteQueryDto {
    /** reference: an optional start reference for the query (this app always passes null). */
    public MtbExecuteQueryDto(String queryXML, String reference, boolean approvedVersions) {
        this.queryXML = queryXML;
        this.reference = reference;
        this.approvedVersions = approvedVersions;
    }

    private String queryXML;
    private String reference;
    private boolean approvedVersions;
    private boolean includeInitialVersions;
    private MtbModelContextDto.Id modelContext;

    public String getQueryXML() {
        return queryXML;
    }

    public void setQueryXML(String queryXML) {
        this.queryXML = queryXML;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public boolean isApprovedVersions() {
        return approvedVersions;
    }

    public void setApprovedVersions(boolean approvedVersions) {
        this.approvedVersions = approvedVersions;
    }

    public boolean isIncludeInitialVersions() {
        return includeInitialVersions;
    }

    public void setIncludeInitialVersions(boolean includeInitialVersions) {
        this.includeInitialVersions = includeInitialVersions;
    }

    public MtbModelContextDto.Id getModelContext() {
        return modelContext;
    }

    public void setModelContext(MtbModelContextDto.Id modelContext) {
        this.modelContext = modelContext;
    }
}
