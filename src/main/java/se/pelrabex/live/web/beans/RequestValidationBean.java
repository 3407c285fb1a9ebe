/*
 * Checks the parts of a live-publication request and carries what it resolves from one check to
 * the next in a RequestValidation. validateContextRoot starts the chain by storing the "configId"
 * entity, and most other validators read that entity from the prev they are given, so it must run
 * first. Each validator returns either a failed result with an HTTP status and message or the
 * passed-in prev, sometimes with a resolved UUID or result map added. Model lookups go through
 * PagesBean, while object lookups go through the id cache of LiveCacheBean's config.
 */
package se.pelrabex.live.web.beans;

import jakarta.ejb.Stateless;
import jakarta.inject.Inject;
import jakarta.ws.rs.NotFoundException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import se.pelrabex.live.web.pages.LayoutUtils;
import se.pelrabex.mt.backend.dto.live.MtbLiveConfigDto;
import se.pelrabex.web.java.rest.RequestValidation;

@Stateless
public class RequestValidationBean {

    private static final Logger LOG = Logger.getLogger(RequestValidationBean.class.getName());

    /**
     * The pattern is used only through asMatchPredicate, so the whole string must consist of word
     * characters, hyphens and dots; a partial match does not count.
     */
    private final Pattern WEB_ID_PATTERN = Pattern.compile("[\\w-\\.]+");

    @Inject
    private PagesBean pagesBean;

    @Inject
    private LiveCacheBean liveCache;

    public RequestValidation validateContextRoot(
            final String contextRoot
    ) {
        // Null, empty and whitespace-only roots are all rejected with 400 before the cache is
        // asked.
        if (contextRoot == null || contextRoot.isEmpty() || contextRoot.isBlank()) {
            return RequestValidation.failed(400, "Invalid context root");
        }
        try {
            // A null id and a NotFoundException from the cache give the same 404, so callers
            // cannot tell the two cases apart.
            final var liveId = liveCache.getConfigId(contextRoot);
            if (liveId == null) {
                return RequestValidation.failed(404, "A live publication not found for context root \"" + contextRoot + "\"");
            }
            // The resolved id is stored under "configId", the key that the later validators read.
            return RequestValidation.ok().storeEntity("configId", liveId);
        } catch (NotFoundException e) {
            return RequestValidation.failed(404, "A live publication not found for context root \"" + contextRoot + "\"");
        }
    }

    public RequestValidation validatePublishProfile(
            final RequestValidation prev
    ) {
        final var configId = prev.entity("configId", MtbLiveConfigDto.Id.class);
        // A profile that failed validation at refresh is never cached; its loading status tells.
        if (configId == null || !liveCache.isCached(configId)
                && liveCache.getContextLoadingStatus(configId) == LiveCacheBean.LoadingStatus.PUBLISH_PROFILE_ERROR
                || !pagesBean.validateProfile(configId)) {
            // Because && binds tighter than ||, this fails when configId is null, or when the
            // profile is uncached and its status is PUBLISH_PROFILE_ERROR, or when validateProfile
            // returns false. A cached profile skips the status check but is still checked by
            // validateProfile.
            return RequestValidation.failed(422, "Publish profile is not configured properly");
        }
        return prev;
    }

    public RequestValidation validateModelUuidOrWebId(
            final RequestValidation prev, final String modelUuidOrWebId
    ) {
        if (modelUuidOrWebId == null || modelUuidOrWebId.isEmpty() || modelUuidOrWebId.isBlank()) {
            return RequestValidation.failed(400, "Invalid model UUID or WebId");
        }

        UUID modelUUID = null;
        // A value that is not a UUID is not an error here; the null result just sends it on to the
        // WebId pattern check.
        try {
            modelUUID = UUID.fromString(modelUuidOrWebId);
        } catch (IllegalArgumentException e) {
            // ok
        }
        // The input passes if it parses as a UUID or matches the pattern; for example "a b" fails
        // both checks (it has a space) and gets 400.
        if (modelUUID == null && !WEB_ID_PATTERN.asMatchPredicate().test(modelUuidOrWebId)) {
            return RequestValidation.failed(400, "Invalid model UUID or WebId");
        }

        // The raw string goes to the lookup whether it parsed as a UUID or not, and the lookup's
        // result replaces the parsed value.
        modelUUID = pagesBean.getModelUUIDByWebId(prev.entity("configId", MtbLiveConfigDto.Id.class), modelUuidOrWebId);
        if (modelUUID == null) {
            return RequestValidation.failed(404, "Model not found for UUID or WebId \"" + modelUuidOrWebId + "\"");
        }

        return prev.storeEntity("modelUuid", modelUUID);
    }

    /**
     * Holds a per-item failure, stored as a map value in place of a UUID by the list validators.
     */
    public record Error(int statusCode, String message) {}

    public RequestValidation validateModelUuidsOrWebIds(
            final RequestValidation prev, final List<String> modelUuidsOrWebIds
    ) {
        if (modelUuidsOrWebIds == null || modelUuidsOrWebIds.isEmpty()) {
            return RequestValidation.failed(400, "Invalid model UUIDs or WebIds");
        }

        // Maps each input string to its resolved UUID or to an Error. Duplicate inputs collapse
        // into one key. Item failures never fail the whole request: ["abc", "a b"] yields {"abc":
        // UUID or Error(404), "a b": Error(400)}.
        final var modelUuids = new HashMap<String, Object>();
        for (final var modelUuidOrWebId : modelUuidsOrWebIds) {
            UUID modelUUID = null;
            try {
                modelUUID = UUID.fromString(modelUuidOrWebId);
            } catch (IllegalArgumentException e) {
                // ok
            }
            if (modelUUID == null && !WEB_ID_PATTERN.asMatchPredicate().test(modelUuidOrWebId)) {
                modelUuids.put(modelUuidOrWebId, new Error(400, "Invalid model UUID or WebId"));
                continue;
            }
            modelUUID = pagesBean.getModelUUIDByWebId(prev.entity("configId", MtbLiveConfigDto.Id.class), modelUuidOrWebId);
            // The Error is built only when the lookup returns null.
            modelUuids.put(modelUuidOrWebId, Objects.requireNonNullElseGet(modelUUID, () -> new Error(404, "Model not found for UUID or WebId \"" + modelUuidOrWebId + "\"")));
        }
        return prev.storeEntity("modelUuids", modelUuids);
    }

    public RequestValidation validateObjectUuidOrWebId(
            final RequestValidation prev, final String objectUuidOrWebId
    ) {
        if (objectUuidOrWebId == null || objectUuidOrWebId.isEmpty() || objectUuidOrWebId.isBlank()) {
            return RequestValidation.failed(400, "Invalid object UUID or WebId");
        }

        UUID objectUUID = null;
        try {
            objectUUID = UUID.fromString(objectUuidOrWebId);
        } catch (IllegalArgumentException e) {
            // ok
        }
        if (objectUUID == null && !WEB_ID_PATTERN.asMatchPredicate().test(objectUuidOrWebId)) {
            return RequestValidation.failed(400, "Invalid object UUID or WebId");
        }

        final var configId = prev.entity("configId", MtbLiveConfigDto.Id.class);
        // Unlike models, objects are resolved through the id cache of the live config for this
        // configId.
        objectUUID = liveCache.getLiveConfig(configId).getIdCache().getObjectUUIDByWebId(objectUuidOrWebId);
        if (objectUUID == null) {
            return RequestValidation.failed(404, "Object not found for UUID or WebId \"" + objectUuidOrWebId + "\"");
        }

        return prev.storeEntity("objectUuid", objectUUID);
    }

    public RequestValidation validateObjectUuidsOrWebIds(
            final RequestValidation prev, final List<String> objectUuidsOrWebIds
    ) {
        if (objectUuidsOrWebIds == null || objectUuidsOrWebIds.isEmpty()) {
            return RequestValidation.failed(400, "Invalid object UUIDs or WebIds");
        }

        // Same shape as the model list: keys are the inputs, values are UUIDs or Error records,
        // and only a null or empty list fails outright.
        final var objectUuids = new HashMap<String, Object>();
        for (final var objectUuidOrWebId : objectUuidsOrWebIds) {
            UUID objectUUID = null;
            try {
                objectUUID = UUID.fromString(objectUuidOrWebId);
            } catch (IllegalArgumentException e) {
                // ok
            }
            if (objectUUID == null && !WEB_ID_PATTERN.asMatchPredicate().test(objectUuidOrWebId)) {
                objectUuids.put(objectUuidOrWebId, new Error(400, "Invalid object UUID or WebId"));
                continue;
            }
            final var configId = prev.entity("configId", MtbLiveConfigDto.Id.class);
            objectUUID = liveCache.getLiveConfig(configId).getIdCache().getObjectUUIDByWebId(objectUuidOrWebId);
            objectUuids.put(objectUuidOrWebId, Objects.requireNonNullElseGet(objectUUID, () -> new Error(404, "Object not found for UUID or WebId \"" + objectUuidOrWebId + "\"")));
        }
        return prev.storeEntity("objectUuids", objectUuids);
    }

    public RequestValidation validateSearchParameters(
            final RequestValidation prev,
            final String query,
            final String locale
    ) {
        // Only a null query is rejected; an empty query passes.
        if (query == null) {
            return RequestValidation.failed(400, "Invalid search query");
        }

        if (locale == null || locale.isEmpty() || locale.isBlank()) {
            return RequestValidation.failed(400, "Invalid locale");
        } else {
            final var languages = pagesBean
                    .getLayout(prev.entity("configId", MtbLiveConfigDto.Id.class))
                    .getIncludedLanguages();
            // The locale must equal the name() of one included language's locale exactly,
            // including case.
            if (languages.stream().noneMatch(pagesLanguageDto ->
                    pagesLanguageDto.getLocale().name().equals(locale)
            )) {
                return RequestValidation.failed(400, "Invalid locale");
            }
        }
        return prev;
    }

    public RequestValidation validateListParameters(
            final RequestValidation prev,
            final UUID listUUID,
            final UUID languageUUID
    ) {
        final var configId = prev.entity("configId", MtbLiveConfigDto.Id.class);
        final var uuids = LayoutUtils.getSelectedLists(pagesBean.getLayout(configId));

        // The list must be among the lists selected in the profile's layout, otherwise 404.
        if (!uuids.contains(listUUID)) {
            return RequestValidation.failed(404, "List with uuid " + listUUID.toString() + " is not found in the profile");
        }

        final var languages = pagesBean
                .getLayout(configId)
                .getIncludedLanguages();

        // Languages match by UUID; a null languageUUID matches none and gets a 404 whose message
        // reads "null".
        if (languages.stream().noneMatch(pagesLanguageDto -> pagesLanguageDto.getUuid().equals(languageUUID))) {
            return RequestValidation.failed(404, "Language with uuid " + languageUUID + " is not found in the profile");
        }
        return prev;
    }

    public RequestValidation validateLanguage(
            final RequestValidation prev,
            final UUID languageUUID
    ) {
        final var configId = prev.entity("configId", MtbLiveConfigDto.Id.class);
        final var languages = pagesBean
                .getLayout(configId)
                .getIncludedLanguages();

        if (languages.stream().noneMatch(pagesLanguageDto -> pagesLanguageDto.getUuid().equals(languageUUID))) {
            return RequestValidation.failed(404, "Language with uuid " + languageUUID + " is not found in the profile");
        }
        return prev;
    }

    public RequestValidation validateIconParameters(
            final int size,
            final String name
    ) {
        if (name == null || name.isEmpty() || name.isBlank()) {
            return RequestValidation.failed(400, "Invalid icon name : " + name);
        }
        // Zero is accepted; only negative sizes fail.
        if (size < 0) {
            return RequestValidation.failed(400, "invalid icon size : " + size);
        }
        // Returns a fresh ok result, not a chained prev, because icon checks need no publication
        // context.
        return RequestValidation.ok();
    }

}
