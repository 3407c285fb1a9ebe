package se.pelrabex.mt.backend.dto.live;

import se.pelrabex.mt.backend.dto.documents.MtbDocumentIdDto;

import java.util.List;
import java.util.Map;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbLiveFullModelDto {
    private long id;
    private Map<MtbLiveLocaleDto, String> titles;
    private String type;
    private Map<String, MtbLiveAttributeDto> descriptions;
    private Map<String, MtbLiveAttributeDto> attributes;
    private List<MtbDocumentIdDto> documents;
    private List<MtbLiveModelObjectDto> objects;
    private List<MtbLiveVertexDto> vertices;
    private List<MtbLiveEdgeDto> edges;
    private List<?> subscribers;
    private MtbLiveSelectedLayoutDto layout;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Map<MtbLiveLocaleDto, String> getTitles() {
        return titles;
    }

    public void setTitles(Map<MtbLiveLocaleDto, String> titles) {
        this.titles = titles;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Map<String, MtbLiveAttributeDto> getDescriptions() {
        return descriptions;
    }

    public void setDescriptions(Map<String, MtbLiveAttributeDto> descriptions) {
        this.descriptions = descriptions;
    }

    public Map<String, MtbLiveAttributeDto> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, MtbLiveAttributeDto> attributes) {
        this.attributes = attributes;
    }

    public List<MtbDocumentIdDto> getDocuments() {
        return documents;
    }

    public void setDocuments(List<MtbDocumentIdDto> documents) {
        this.documents = documents;
    }

    public List<MtbLiveModelObjectDto> getObjects() {
        return objects;
    }

    public void setObjects(List<MtbLiveModelObjectDto> objects) {
        this.objects = objects;
    }

    public List<MtbLiveVertexDto> getVertices() {
        return vertices;
    }

    public void setVertices(List<MtbLiveVertexDto> vertices) {
        this.vertices = vertices;
    }

    public List<MtbLiveEdgeDto> getEdges() {
        return edges;
    }

    public void setEdges(List<MtbLiveEdgeDto> edges) {
        this.edges = edges;
    }

    public List<?> getSubscribers() {
        return subscribers;
    }

    public void setSubscribers(List<?> subscribers) {
        this.subscribers = subscribers;
    }

    public MtbLiveSelectedLayoutDto getLayout() {
        return layout;
    }

    public void setLayout(MtbLiveSelectedLayoutDto layout) {
        this.layout = layout;
    }
}
