/*
 * Builds a LiveIdCache from a backend cache DTO with two models and one object, then checks the
 * lookups from web id to UUID. Models and objects are looked up separately. A string that parses
 * as a UUID comes back as that UUID without consulting the cache, and unknown or blank web ids
 * give null.
 */
package se.pelrabex.live.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import se.pelrabex.mt.backend.dto.live.cache.MtbLiveCacheDto;

class LiveIdCacheTest {

    private static final UUID MODEL = UUID.fromString("11111111-1111-1111-1111-111111111111");
    /**
     * Its webId is a single space, which checks that blank web ids are not registered.
     */
    private static final UUID BLANK_MODEL = UUID.fromString("22222222-2222-2222-2222-222222222222");
    private static final UUID OBJECT = UUID.fromString("33333333-3333-3333-3333-333333333333");
    /**
     * This UUID appears in no entry, which shows that a UUID string is returned even when nothing
     * cached has it.
     */
    private static final UUID NOT_CACHED = UUID.fromString("44444444-4444-4444-4444-444444444444");

    private static LiveIdCache cache() {
        MtbLiveCacheDto dto = new MtbLiveCacheDto();
        // Numeric ids 1 and 2 are set next to the UUIDs; the lookups tested here only go from
        // webId to UUID.
        dto.setModels(List.of(model(1, MODEL, "start"), model(2, BLANK_MODEL, " ")));
        MtbLiveCacheDto.ObjectEntry object = new MtbLiveCacheDto.ObjectEntry();
        object.setId(10);
        object.setUuid(OBJECT);
        object.setWebId("task");
        dto.setObjects(List.of(object));
        return new LiveIdCache(dto);
    }

    private static MtbLiveCacheDto.ModelEntry model(long id, UUID uuid, String webId) {
        MtbLiveCacheDto.ModelEntry model = new MtbLiveCacheDto.ModelEntry();
        model.setId(id);
        model.setUuid(uuid);
        model.setWebId(webId);
        return model;
    }

    @Test
    void modelLookupByWebIdOrUuid() {
        LiveIdCache cache = cache();
        assertEquals(MODEL, cache.getModelUUIDByWebId("start"));
        // a UUID string is taken as is, cached or not
        assertEquals(NOT_CACHED, cache.getModelUUIDByWebId(NOT_CACHED.toString()));
        // An unknown webId that is not a UUID string gives null rather than throwing.
        assertNull(cache.getModelUUIDByWebId("nothing"));
        assertNull(cache.getModelUUIDByWebId(" "), "a blank webId is not registered");
        // "task" is registered only as an object webId, so the model lookup does not find it.
        assertNull(cache.getModelUUIDByWebId("task"), "object webIds are not model webIds");
    }

    @Test
    void objectLookupByWebIdOrUuid() {
        LiveIdCache cache = cache();
        assertEquals(OBJECT, cache.getObjectUUIDByWebId("task"));
        assertEquals(NOT_CACHED, cache.getObjectUUIDByWebId(NOT_CACHED.toString()));
        assertNull(cache.getObjectUUIDByWebId("start"), "model webIds are not object webIds");
    }
}
