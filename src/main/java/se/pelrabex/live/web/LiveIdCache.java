/*
 * Builds in-memory lookups between the numeric ids, UUIDs and web ids of models, objects,
 * relations and attribute types from one MtbLiveCacheDto. The maps are filled once in the
 * constructor, and the shown methods only read them afterwards. Lookups return null for unknown
 * keys. The web id methods accept either a UUID string or a web id.
 */
package se.pelrabex.live.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import se.pelrabex.mt.backend.dto.live.cache.MtbLiveCacheDto;

public class LiveIdCache {
    private static final Logger LOG = Logger.getLogger(LiveIdCache.class.getName());

    /**
     * All maps are plain HashMaps, and only the constructor writes to them.
     */
    private final Map<Long, UUID> modelIDToUUID = new HashMap<>();
    private final Map<UUID, Long> modelUUIDtoID = new HashMap<>();
    private final Map<String, UUID> modelWebIDToUUID = new HashMap<>();
    private final Map<String, UUID> objectWebIDToUUID = new HashMap<>();
    private final Map<Long, Long> objectIdToOwningModel = new HashMap<>();
    private final Map<UUID, Long> relationUUIDToID = new HashMap<>();
    private final Map<UUID, Long> attributeTypeUUIDToID = new HashMap<>();

    public LiveIdCache(
            final MtbLiveCacheDto cacheDto
    ) {
        // Because put replaces existing entries, a later entry with the same id, UUID or web id
        // overwrites an earlier one.
        cacheDto.getModels().forEach(
                dto -> {
                    modelIDToUUID.put(dto.getId(), dto.getUuid());
                    modelUUIDtoID.put(dto.getUuid(), dto.getId());
                    // Null or blank web ids are skipped, so they never share a key.
                    if (dto.getWebId() != null && !dto.getWebId().isBlank()) {
                        modelWebIDToUUID.put(dto.getWebId(), dto.getUuid());
                    }
                }
        );
        cacheDto.getObjects().forEach(
                dto -> {
                    if (dto.getWebId() != null && !dto.getWebId().isBlank()) {
                        objectWebIDToUUID.put(dto.getWebId(), dto.getUuid());
                    }
                    // Objects without an owning model get no entry, so getOwningModelId returns
                    // null for them, just as for unknown ids.
                    if (dto.getOwningModel() != null) {
                        objectIdToOwningModel.put(dto.getId(), dto.getOwningModel());
                    }
                }
        );

        cacheDto.getRelations().forEach(
                dto -> relationUUIDToID.put(dto.getUuid(), dto.getId())
        );

        cacheDto.getAttributeTypes().forEach(
                dto -> attributeTypeUUIDToID.put(dto.getUuid(), dto.getId())
        );
    }

    public boolean containsModel(long modelId) {
        return modelIDToUUID.containsKey(modelId);
    }

    public boolean containsModel(UUID modelUUID) {
        return modelUUIDtoID.containsKey(modelUUID);
    }


    /**
     * A string that parses as a UUID is returned unchanged even if no such model is cached.
     * Anything else is treated as a web id, and an unknown web id gives null.
     */
    public UUID getModelUUIDByWebId(String uuidOrWebId) {
        try {
            return UUID.fromString(uuidOrWebId);
        } catch (IllegalArgumentException e) {
            return modelWebIDToUUID.get(uuidOrWebId);
        }
    }

    public UUID getModelUUID(long modelId) {
        return modelIDToUUID.get(modelId);
    }

    public Long getOwningModelId(long objectId) {
        return objectIdToOwningModel.get(objectId);
    }


    /**
     * Follows the same rule as the model lookup: UUID strings pass through unchecked, and other
     * strings are resolved as object web ids.
     */
    public UUID getObjectUUIDByWebId(String uuidOrWebId) {
        try {
            return UUID.fromString(uuidOrWebId);
        } catch (IllegalArgumentException e) {
            return objectWebIDToUUID.get(uuidOrWebId);
        }
    }

    /**
     * Returns a fresh copy on each call, in HashMap order with no defined sequence, so changing
     * the list leaves the cache unchanged.
     */
    public List<UUID> getCustomRelationUUIDs() {
        return new ArrayList<>(relationUUIDToID.keySet());
    }

    public List<UUID> getAttributeTypesUUIDs() {
        return new ArrayList<>(attributeTypeUUIDToID.keySet());
    }
}
