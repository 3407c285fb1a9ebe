package se.pelrabex.mt.backend.dto.live.cache;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbLiveCacheDto {
    private List<ModelEntry> models = new ArrayList<>();
    private List<ObjectEntry> objects = new ArrayList<>();
    private List<Entry> relations = new ArrayList<>();
    private List<Entry> attributeTypes = new ArrayList<>();

    public List<ModelEntry> getModels() {
        return models;
    }

    public void setModels(List<ModelEntry> models) {
        this.models = models;
    }

    public List<ObjectEntry> getObjects() {
        return objects;
    }

    public void setObjects(List<ObjectEntry> objects) {
        this.objects = objects;
    }

    public List<Entry> getRelations() {
        return relations;
    }

    public void setRelations(List<Entry> relations) {
        this.relations = relations;
    }

    public List<Entry> getAttributeTypes() {
        return attributeTypes;
    }

    public void setAttributeTypes(List<Entry> attributeTypes) {
        this.attributeTypes = attributeTypes;
    }

    /** Id/UUID pair of a relation or attribute type. */
    public static class Entry {
        private long id;
        private UUID uuid;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public UUID getUuid() {
            return uuid;
        }

        public void setUuid(UUID uuid) {
            this.uuid = uuid;
        }
    }

    /** Ids of a model. */
    public static class ModelEntry extends Entry {
        private String webId;

        public String getWebId() {
            return webId;
        }

        public void setWebId(String webId) {
            this.webId = webId;
        }
    }

    /** Ids of an object; owningModel is a model id or null. */
    public static class ObjectEntry extends ModelEntry {
        private Long owningModel;

        public Long getOwningModel() {
            return owningModel;
        }

        public void setOwningModel(Long owningModel) {
            this.owningModel = owningModel;
        }
    }
}
