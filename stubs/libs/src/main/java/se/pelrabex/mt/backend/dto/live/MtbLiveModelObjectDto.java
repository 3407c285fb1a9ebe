package se.pelrabex.mt.backend.dto.live;

import se.pelrabex.mt.backend.dto.documents.MtbDocumentIdDto;

import java.util.List;
import java.util.Map;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbLiveModelObjectDto {
    private long id;
    private String webId;
    private String type;
    private String variant;
    private Map<MtbLiveLocaleDto, String> titles;
    private Map<String, MtbLiveAttributeDto> attributes;
    private Map<String, MtbLiveAttributeDto> descriptions;
    private List<MtbLiveRelationDto> fromRelations;
    private List<MtbLiveRelationDto> toRelations;
    private List<MtbLiveModelDto> usedIn;
    private List<String> breaksDownTo;
    private List<MtbDocumentIdDto> documents;
    private boolean hideBreakdownIcon;
    private boolean hideInformationIcon;
    private String followLinks;
    private List<?> responsibleFor;
    private MtbLiveSelectedLayoutDto layout;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getWebId() {
        return webId;
    }

    public void setWebId(String webId) {
        this.webId = webId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVariant() {
        return variant;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public Map<MtbLiveLocaleDto, String> getTitles() {
        return titles;
    }

    public void setTitles(Map<MtbLiveLocaleDto, String> titles) {
        this.titles = titles;
    }

    public Map<String, MtbLiveAttributeDto> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, MtbLiveAttributeDto> attributes) {
        this.attributes = attributes;
    }

    public Map<String, MtbLiveAttributeDto> getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(Map<String, MtbLiveAttributeDto> descriptions) {
        this.descriptions = descriptions;
    }

    public List<MtbLiveRelationDto> getFromRelations() {
        return fromRelations;
    }

    public void setFromRelations(List<MtbLiveRelationDto> fromRelations) {
        this.fromRelations = fromRelations;
    }

    public List<MtbLiveRelationDto> getToRelations() {
        return toRelations;
    }

    public void setToRelations(List<MtbLiveRelationDto> toRelations) {
        this.toRelations = toRelations;
    }

    public List<MtbLiveModelDto> getUsedIn() {
        return usedIn;
    }

    public void setUsedIn(List<MtbLiveModelDto> usedIn) {
        this.usedIn = usedIn;
    }

    public List<String> getBreaksDownTo() {
        return breaksDownTo;
    }

    public void setBreaksDownTo(List<String> breaksDownTo) {
        this.breaksDownTo = breaksDownTo;
    }

    public List<MtbDocumentIdDto> getDocuments() {
        return documents;
    }

    public void setDocuments(List<MtbDocumentIdDto> documents) {
        this.documents = documents;
    }

    public boolean isHideBreakdownIcon() {
        return hideBreakdownIcon;
    }

    public void setHideBreakdownIcon(boolean hideBreakdownIcon) {
        this.hideBreakdownIcon = hideBreakdownIcon;
    }

    public boolean isHideInformationIcon() {
        return hideInformationIcon;
    }

    public void setHideInformationIcon(boolean hideInformationIcon) {
        this.hideInformationIcon = hideInformationIcon;
    }

    public String getFollowLinks() {
        return followLinks;
    }

    public void setFollowLinks(String followLinks) {
        this.followLinks = followLinks;
    }

    public List<?> getResponsibleFor() {
        return responsibleFor;
    }

    public void setResponsibleFor(List<?> responsibleFor) {
        this.responsibleFor = responsibleFor;
    }

    public MtbLiveSelectedLayoutDto getLayout() {
        return layout;
    }

    public void setLayout(MtbLiveSelectedLayoutDto layout) {
        this.layout = layout;
    }
}
