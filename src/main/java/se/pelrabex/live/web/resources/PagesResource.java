/*
 * Serves the read side of a live publication over REST: each endpoint takes the {context-root}
 * path segment, resolves it to a live configuration id, then fetches layout, models, lists, icons,
 * images, summaries, search results or extension assets for that configuration. Every endpoint
 * that takes the context root builds a RequestValidation chain through RequestValidationBean; each
 * orThrow ends the request before any data is read, and the resolved values are then pulled out by
 * key ("configId", "modelUuid", "objectUuids" and so on). Data comes from the per-config
 * CachedLiveConfig in LiveCacheBean, or through PagesBean, LiveBean and ReadRunnerBean. Every
 * method is restricted to the LIVE_ACCESS role declared on the class.
 */
package se.pelrabex.live.web.resources;

import jakarta.annotation.security.DeclareRoles;
import jakarta.annotation.security.RolesAllowed;
import jakarta.inject.Inject;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.DefaultValue;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriInfo;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import se.pelrabex.live.web.beans.LiveBean;
import se.pelrabex.live.web.beans.LiveCacheBean;
import se.pelrabex.live.web.beans.LiveCacheBean.CachedLiveConfig;
import se.pelrabex.live.web.beans.PagesBean;
import se.pelrabex.live.web.beans.ReadRunnerBean;
import se.pelrabex.live.web.beans.RequestValidationBean;
import se.pelrabex.live.web.dto.pages.PagesModelSummaryDto;
import se.pelrabex.live.web.dto.pages.PagesObjectSummaryDto;
import se.pelrabex.live.web.dto.pages.PagesTranslationsDto;
import se.pelrabex.live.web.dto.pages.layout.PagesLayoutDto;
import se.pelrabex.live.web.dto.pages.live.PagesTreeBaseDto;
import se.pelrabex.live.web.dto.pages.live.PagesTreeModelNodeDto;
import se.pelrabex.live.web.dto.pages.live.PagesTreePathDto;
import se.pelrabex.live.web.dto.pages.store.PagesCustomRelationDto;
import se.pelrabex.live.web.dto.pages.store.PagesListDto;
import se.pelrabex.mt.backend.dto.MtbModelContextDto;
import se.pelrabex.mt.backend.dto.documents.MtbDocumentDto;
import se.pelrabex.mt.backend.dto.documents.MtbResolveDocumentDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveConfigDto.Id;
import se.pelrabex.mt.backend.dto.live.MtbLiveFullModelDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveSearchResultDto;
import se.pelrabex.mt.backend.dto.matrices.MtbMatrixResultDto;
import se.pelrabex.web.java.rest.RequestValidation;

import static jakarta.ws.rs.core.MediaType.TEXT_PLAIN;

/**
 * REST interface for the pages library.
 */
@Path("/{context-root}/api")
@DeclareRoles({"LIVE_ACCESS"})
@RolesAllowed({"LIVE_ACCESS"})
public class PagesResource {

    // Most endpoints log the request path from uriInfo through this logger before or after
    // validation.
    private static final Logger LOG = Logger.getLogger(PagesResource.class.getName());

    // Used for context refresh, model tree children and paths, and document resolution.
    @Inject
    private LiveBean liveBean;

    // Request-scoped URI data injected by JAX-RS, read for log lines and, in getIcon, for query
    // parameters that are not declared as method parameters.
    @Context
    private UriInfo uriInfo;

    // Builds layout, lists, models, summaries, search results, custom relations, matrices and PNG
    // icons for a config id.
    @Inject
    private PagesBean pagesBean;

    // Reads raw bytes: public icons, provider icons and repository images.
    @Inject
    private ReadRunnerBean readRunner;

    // Holds a CachedLiveConfig per config id, from which translations, trees, banners, scripts and
    // color schemes are served directly.
    @Inject
    private LiveCacheBean liveCache;

    // Produces the validation chains; its entity keys must match the keys read back in this class.
    @Inject
    private RequestValidationBean requestValidator;

    /**
     * Refreshes this live context.
     */
    @GET
    @Path("refresh")
    public Response refreshLiveContext(@PathParam("context-root") String contextRoot) {
        // The context root must resolve before anything else runs; orThrow stops here on failure,
        // and entity reads the id the validator stored under "configId".
        Id configId = requestValidator.validateContextRoot(contextRoot).orThrow()
                .entity("configId", Id.class);

        LOG.info("GET " + uriInfo.getPath() + " configId=" + configId);
        // Any exception from the refresh is logged with its stack trace and answered with a bare
        // 500 instead of propagating to the container.
        try {
            // The second argument is passed as true for every refresh requested through this
            // endpoint.
            liveBean.refreshLiveContext(configId, true);
            return Response.ok().build();
        } catch (final Exception e) {
            LOG.log(Level.SEVERE, "Error refreshing live context", e);
            return Response.serverError().build();
        }
    }

    // Returns the extension JavaScript stored in the cached config. The publish-profile check runs
    // only after the context root has passed, because each and(...) step follows an orThrow.
    @GET
    @Produces("application/javascript")
    @Path("extensions.js")
    public String getExtensionScripts(@PathParam("context-root") String contextRoot) {
        Id configId = requestValidator.validateContextRoot(contextRoot).orThrow()
                .and(requestValidator::validatePublishProfile).orThrow()
                .entity("configId", Id.class);
        CachedLiveConfig config = liveCache.getLiveConfig(configId);
        return config.getExtensionScripts();
    }

    // The resourcePath pattern .+ captures the rest of the URL, slashes included, so nested paths
    // such as "fonts/a.svg" arrive as one string. Bytes found in the cached config are sent with a
    // media type guessed from the file suffix; a missing resource gives 404 with no body.
    @GET
    @Path("extensions/resources/{resourcePath: .+}")
    public Response getExtensionResource(@PathParam("context-root") String contextRoot,
                                         @PathParam("resourcePath") String resourcePath) {
        Id configId = requestValidator.validateContextRoot(contextRoot).orThrow()
                .and(requestValidator::validatePublishProfile).orThrow()
                .entity("configId", Id.class);
        CachedLiveConfig config = liveCache.getLiveConfig(configId);
        // Here contentType("fonts/a.svg") yields "image/svg+xml"; an unmapped suffix falls back to
        // "application/octet-stream".
        return config.getExtensionResource(resourcePath)
                .map(bytes -> Response.ok(bytes).type(contentType(resourcePath)).build())
                .orElseGet(() -> Response.status(Response.Status.NOT_FOUND).build());
    }

    // Returns the translations held in the cached config, after both context-root and
    // publish-profile checks.
    @GET
    @Produces("application/json")
    @Path("translations.js")
    public PagesTranslationsDto getTranslations(@PathParam("context-root") String contextRoot) {
        LOG.info("GET " + uriInfo.getPath() + " ping");

        Id configId = requestValidator.validateContextRoot(contextRoot).orThrow()
                .and(requestValidator::validatePublishProfile).orThrow()
                .entity("configId", Id.class);
        // Validation runs outside the try, so its failures are not wrapped; any Throwable from the
        // cache lookup, Errors included, is logged and rethrown inside a RuntimeException.
        try {
            return liveCache.getLiveConfig(configId).getTranslations();
        } catch (Throwable th) {
            LOG.log(Level.SEVERE, "failed to get translations", th);
            throw new RuntimeException(th);
        }
    }

    // The iconName pattern .* may be empty or contain slashes. The path "size" is the requested
    // output size, while the query parameter also called "size" arrives separately as sourceSize
    // and is used only for names served by readRunner.
    @GET
    @Produces("image/png")
    @Path("icons/{size}/{iconName: .*}")
    public Response getIcon(@PathParam("context-root") String contextRoot,
                            @PathParam("size") int size,
                            @PathParam("iconName") String iconName,
                            @QueryParam("size") Integer sourceSize) {
        LOG.info("GET " + uriInfo.getPath());
        Id configId = requestValidator.validateContextRoot(contextRoot).orThrow()
                .entity("configId", Id.class);

        // Assigned only in the non-provider branch; the provider branch returns directly.
        byte[] icon;
        // Names such as "providers/<uuid>/<name>" skip validateIconParameters and are parsed by
        // the private getProviderIcon below, which also chooses the response type.
        if (iconName.startsWith("providers/")) {
            return getProviderIcon(configId, size, iconName);
        } else {
            // The result is used only for orThrow, so invalid size or name combinations abort
            // before any bytes are read.
            requestValidator.validateIconParameters(size, iconName).orThrow();
            // Names with this prefix go to readRunner with collection and style taken straight
            // from the query string; any other name is rendered by pagesBean for this config.
            if (iconName.startsWith("/api/v1/icons/")) {
                String collection = uriInfo.getQueryParameters().getFirst("collection");
                String style = uriInfo.getQueryParameters().getFirst("style");
                icon = readRunner.getPublicIconBytes(iconName, size, collection, style, sourceSize);
            } else {
                icon = pagesBean.getPNGIcon(configId, iconName, size);
            }
            return Response.ok(icon).type("image/png").build();
        }
    }

    // Splits with a limit of 3, so "providers/<uuid>/a/b.png" gives ["providers", "<uuid>",
    // "a/b.png"] and the last part keeps its slashes; fewer than three parts gives 400. The middle
    // part must be a UUID string or UUID.fromString throws IllegalArgumentException.
    private Response getProviderIcon(Id configId, int size, String iconName) {
        String[] parts = iconName.split("/", 3);
        if (parts.length != 3) {
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        final CachedLiveConfig cachedLiveConfig = liveCache.getLiveConfig(configId);
        // Provider icons are looked up by the model context of the cached config, not by the
        // config id itself.
        final MtbModelContextDto.Id modelContextId = cachedLiveConfig.getModelContextId();
        ReadRunnerBean.ProviderIcon icon = readRunner.getProviderIcon(modelContextId, UUID.fromString(parts[1]), parts[2], size);
        // The media type comes from the returned icon, not a fixed PNG type, since provider icons
        // may be of another format.
        return Response.ok(icon.content(), icon.contentType()).build();
    }

    // Handles URLs of the form icons/providers/<uuid>/<name> with the provider id converted by
    // JAX-RS and a fixed size of 16; the sized form icons/16/providers/... reaches getIcon
    // instead.
    @GET
    @Path("icons/providers/{providerId}/{iconName}")
    public Response getProviderIcon(@PathParam("context-root") String contextRoot,
            @PathParam("providerId") UUID providerId,
            @PathParam("iconName") String iconName) {
        LOG.info("GET " + uriInfo.getPath());
        Id configId = requestValidator.validateContextRoot(contextRoot).orThrow()
                .entity("configId", Id.class);

        final CachedLiveConfig cachedLiveConfig = liveCache.getLiveConfig(configId);
        final MtbModelContextDto.Id modelContextId = cachedLiveConfig.getModelContextId();
        ReadRunnerBean.ProviderIcon icon = readRunner.getProviderIcon(modelContextId, providerId, iconName, 16);
        return Response.ok(icon.content(), icon.contentType()).build();
    }

    // Layout is built by pagesBean for the config and needs a valid publish profile as well as a
    // context root.
    @GET
    @Produces("application/json")
    @Path("layout.js")
    public PagesLayoutDto getLayout(@PathParam("context-root") String contextRoot) {
        LOG.info("GET " + uriInfo.getPath());

        Id configId = requestValidator.validateContextRoot(contextRoot).orThrow()
                .and(requestValidator::validatePublishProfile).orThrow()
                .entity("configId", Id.class);
        return pagesBean.getLayout(configId);
    }

    // Returns the whole model tree held in the cached config; unlike layout, no publish-profile
    // check is made.
    @GET
    @Produces("application/json")
    @Path("model-tree")
    public PagesTreeBaseDto getModelTree(@PathParam("context-root") String contextRoot) {
        Id configId = requestValidator.validateContextRoot(contextRoot).orThrow()
                .entity("configId", Id.class);

        return liveCache.getLiveConfig(configId)
                .getModelTree();
    }

    // validateModelUuidOrWebId accepts either a UUID or a web id and stores the resolved UUID
    // under "modelUuid"; both entities are read from the same validation object.
    @GET
    @Produces("application/json")
    @Path("model-tree/nodes/{model-id}/children")
    public List<PagesTreeModelNodeDto> getModelTreeChildren(
            @PathParam("context-root") String contextRoot,
            @PathParam("model-id") String uuidOrWebId) {
        RequestValidation validation = requestValidator.validateContextRoot(contextRoot).orThrow()
                .and(v -> requestValidator.validateModelUuidOrWebId(v, uuidOrWebId)).orThrow();
        Id configId = validation.entity("configId", Id.class);
        UUID modelUuid = validation.entity("modelUuid", UUID.class);

        return liveBean.getModelTreeChildren(configId, modelUuid);
    }

    // Same validation as getModelTreeChildren; LiveBean builds the path for the resolved model
    // UUID.
    @GET
    @Produces("application/json")
    @Path("model-tree/nodes/{model-id}/path")
    public PagesTreePathDto getModelTreePath(
            @PathParam("context-root") String contextRoot,
            @PathParam("model-id") String uuidOrWebId) {
        RequestValidation validation = requestValidator.validateContextRoot(contextRoot).orThrow()
                .and(v -> requestValidator.validateModelUuidOrWebId(v, uuidOrWebId)).orThrow();
        Id configId = validation.entity("configId", Id.class);
        UUID modelUuid = validation.entity("modelUuid", UUID.class);

        return liveBean.getModelTreePath(configId, modelUuid);
    }

    // Resolves the documents named in the JSON body for one document source; sourceId is passed on
    // as the raw path string, and LiveBean receives the whole cached config rather than the id.
    @POST
    @Path("documents/sources/{sourceId}/documents/resolve")
    @Produces("application/json")
    @Consumes("application/json")
    public List<MtbDocumentDto> getDocumentsByKeys(@PathParam("context-root") String contextRoot,
                                                   @PathParam("sourceId") String sourceId,
                                                   MtbResolveDocumentDto dto) {
        RequestValidation validation = requestValidator.validateContextRoot(contextRoot).orThrow();

        CachedLiveConfig cfg =
                liveCache.getLiveConfig(validation.entity("configId", Id.class));

        return liveBean.resolveDocuments(cfg, dto, sourceId);
    }

    // validateListParameters checks the list and language for this config. The third step
    // validates a model only when filter-on-model was given; when it is absent, Optional.orElse
    // hands v on unchanged so no model lookup happens.
    @GET
    @Produces("application/json")
    @Path("lists/{list-uuid}.js")
    public PagesListDto getList(@PathParam("context-root") String contextRoot,
                                @PathParam("list-uuid") UUID listUUID,
                                @QueryParam("language-uuid") UUID languageUUID,
                                @QueryParam("filter-on-model") String filterOnModelWebIdOrUUID) {
        RequestValidation requestValidation = requestValidator.validateContextRoot(contextRoot).orThrow()
                .and(v -> requestValidator.validateListParameters(v, listUUID, languageUUID)).orThrow()
                .and(v -> Optional.ofNullable(filterOnModelWebIdOrUUID)
                        .map(modelWebIdOrUUID -> requestValidator.validateModelUuidOrWebId(v, modelWebIdOrUUID))
                        .orElse(v)).orThrow();
        Id configId = requestValidation.entity("configId", Id.class);
        UUID filterOnModelUUID = requestValidation.entity("modelUuid", UUID.class);

        return pagesBean.getList(configId, listUUID, languageUUID, filterOnModelUUID);
    }

    // Three checks run in order, context root, publish profile, then model reference; each orThrow
    // stops the request at the first failure.
    @GET
    @Produces("application/json")
    @Path("models/{model-id}.js")
    public MtbLiveFullModelDto getModel(@PathParam("context-root") String contextRoot,
                                        @PathParam("model-id") String uuidOrWebId) {
        RequestValidation validation = requestValidator.validateContextRoot(contextRoot).orThrow()
                .and(requestValidator::validatePublishProfile).orThrow()
                .and(v -> requestValidator.validateModelUuidOrWebId(v, uuidOrWebId)).orThrow();
        Id configId = validation.entity("configId", Id.class);
        // Logs the model reference as the client sent it, before it is resolved to a UUID.
        LOG.info("GET " + uriInfo.getPath() + " configId=" + configId + " modelRef=" + uuidOrWebId);
        UUID modelUuid = validation.entity("modelUuid", UUID.class);

        return pagesBean.getModel(configId, modelUuid);
    }

    // Images are read by UUID from the repository of the cached config and always sent as
    // image/png.
    @GET
    @Produces("image/png")
    @Path("image/{uuid}.png")
    public Response getImage(@PathParam("context-root") String contextRoot,
                             @PathParam("uuid") UUID uuid) {
        Id configId = requestValidator.validateContextRoot(contextRoot).orThrow()
                .entity("configId", Id.class);
        CachedLiveConfig config = liveCache.getLiveConfig(configId);
        return Response.ok(readRunner.getImageBytes(
                config.getRepositoryUUID(), uuid)).type("image/png").build();
    }

    // Takes a JSON list of UUIDs or web ids and answers with a map keyed by those same strings,
    // one entry per input, holding a summary or an error object, so one bad id does not fail the
    // whole request.
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("model-summary")
    public Map<String, Object> getModelSummaries(@PathParam("context-root") String contextRoot,
                                                 List<String> uuidsOrWebIds) {
        RequestValidation validation = requestValidator.validateContextRoot(contextRoot).orThrow()
                .and(v -> requestValidator.validateModelUuidsOrWebIds(v, uuidsOrWebIds)).orThrow();
        Id configId = validation.entity("configId", Id.class);
        LOG.info("GET " + uriInfo.getPath() + " configId=" + configId + " model-id=" + uuidsOrWebIds);
        // The validator's map holds, per input string, either a resolved UUID or a non-UUID value
        // left for that entry; the raw Map read is unchecked, so values are treated as Object
        // throughout.
        Map<String, Object> modelUuids = validation.entity("modelUuids", Map.class);

        LOG.info("Resolving " + uuidsOrWebIds + " to UUIDs=" + modelUuids.values().stream()
                .filter(result -> result instanceof UUID)
                .map(result -> (UUID) result)
                .map(UUID::toString)
                .collect(Collectors.joining(",")));

        // Only entries that resolved to a UUID are looked up; if two inputs resolve to the same
        // UUID the list holds it twice and both entries receive the same summary.
        Map<UUID, PagesModelSummaryDto> modelSummaries = pagesBean.getModelSummaries(
                configId, modelUuids.values().stream()
                        .filter(result -> result instanceof UUID)
                        .map(result -> (UUID) result)
                        .toList()
        );
        // Rewrites the validator's map in place, so the map must be modifiable. For example, with
        // inputs "a" to U1 (summary found) and "b" to U2 (none found), the reply is {"a": summary,
        // "b": Error(404, "Model not found for UUID or WebId \"b\"")}.
        modelUuids.entrySet().stream()
                .filter(entry -> entry.getValue() instanceof UUID)
                .forEach(entry -> {
                    if (modelSummaries.containsKey(entry.getValue())) {
                        entry.setValue(modelSummaries.get(entry.getValue()));
                    } else {
                        entry.setValue(new RequestValidationBean.Error(404, "Model not found for UUID or WebId \"" + entry.getKey() + "\""));
                    }
                });

        return modelUuids;
    }

    // Same resolve, look up and replace flow as getModelSummaries, using object ids, the
    // "objectUuids" entity and object summaries.
    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("object-summary")
    public Map<String, Object> getObjectSummaries(@PathParam("context-root") String contextRoot,
                                                 List<String> uuidsOrWebIds) {
        RequestValidation validation = requestValidator.validateContextRoot(contextRoot).orThrow()
                .and(v -> requestValidator.validateObjectUuidsOrWebIds(v, uuidsOrWebIds)).orThrow();
        Id configId = validation.entity("configId", Id.class);
        LOG.info("GET " + uriInfo.getPath() + " ctx=" + configId + " object-id=" + uuidsOrWebIds);
        Map<String, Object> objectUuids = validation.entity("objectUuids", Map.class);

        LOG.info("Resolving " + uuidsOrWebIds + " to UUIDs=" + objectUuids.values().stream()
                .filter(result -> result instanceof UUID)
                .map(result -> (UUID) result)
                .map(UUID::toString)
                .collect(Collectors.joining(",")));

        Map<UUID, PagesObjectSummaryDto> objectSummaries = pagesBean.getObjectSummaries(
                configId, objectUuids.values().stream()
                        .filter(result -> result instanceof UUID)
                        .map(result -> (UUID) result)
                        .toList()
        );
        // Entries whose value is not a UUID keep the validator's value; resolved ones become a
        // summary or a 404 Error naming the input string.
        objectUuids.entrySet().stream()
                .filter(entry -> entry.getValue() instanceof UUID)
                .forEach(entry -> {
                    if (objectSummaries.containsKey(entry.getValue())) {
                        entry.setValue(objectSummaries.get(entry.getValue()));
                    } else {
                        entry.setValue(new RequestValidationBean.Error(404, "Object not found for UUID or WebId \"" + entry.getKey() + "\""));
                    }
                });

        return objectUuids;
    }

    // Searches the config's content for q in locale l after validateSearchParameters has checked
    // both.
    @GET
    @Produces("application/json")
    @Path("search")
    public Response getSearchResults(@PathParam("context-root") String contextRoot,
                                     @QueryParam("q") String searchQuery,
                                     @QueryParam("l") String locale) {

        RequestValidation validation = requestValidator.validateContextRoot(contextRoot).orThrow()
                .and(v -> requestValidator.validateSearchParameters(v, searchQuery, locale)).orThrow();
        // MtbLiveLocaleDto.valueOf needs the exact enum constant name and throws
        // IllegalArgumentException for any other string.
        List<MtbLiveSearchResultDto> result = pagesBean.search(validation.entity("configId", Id.class), searchQuery, MtbLiveLocaleDto.valueOf(locale));

        // A null result from pagesBean becomes 503 with Retry-After of 10 seconds, asking the
        // client to retry; an empty list is still a 200.
        return (result == null
                ? Response.status(Response.Status.SERVICE_UNAVAILABLE).header(HttpHeaders.RETRY_AFTER, 10)
                : Response.ok(result)).build();
    }

    @GET
    @Produces("image/png")
    @Path("banner.png")
    public Response getBanner(@PathParam("context-root") String contextRoot) {
        Id configId = requestValidator.validateContextRoot(contextRoot).orThrow()
                .entity("configId", Id.class);

        return Response.ok(liveCache.getLiveConfig(configId).getBannerImage()).type(
                "image/png").build();
    }

    @GET
    @Produces("image/png")
    @Path("banner@2x.png")
    public Response getBannerHighRes(@PathParam("context-root") String contextRoot) {
        Id configId = requestValidator.validateContextRoot(contextRoot).orThrow()
                .entity("configId", Id.class);

        return Response.ok(liveCache.getLiveConfig(configId).getBannerImage2x()).type(
                "image/png").build();
    }

    // Resolves the object reference to a UUID stored under "objectUuid"; languageUUID is passed
    // through without a check and may be null when the query parameter is absent.
    @GET
    @Produces("application/json")
    @Path("custom-relation/{relationId}/object/{objectId}")
    public PagesCustomRelationDto executeObjectCustomRelation(@PathParam("context-root") String contextRoot,
                                                              @PathParam("relationId") UUID relationId,
                                                              @PathParam("objectId") String uuidOrWebId,
                                                              @QueryParam("language-uuid") UUID languageUUID) {
        RequestValidation validation = requestValidator.validateContextRoot(contextRoot).orThrow()
                .and(v -> requestValidator.validateObjectUuidOrWebId(v, uuidOrWebId)).orThrow();
        Id configId = validation.entity("configId", Id.class);
        UUID objectUuid = validation.entity("objectUuid", UUID.class);

        return pagesBean.executeCustomRelation(configId, relationId, objectUuid, languageUUID);
    }

    // Same as the object variant, but resolves a model reference; both route to
    // pagesBean.executeCustomRelation with the resolved UUID.
    @GET
    @Produces("application/json")
    @Path("custom-relation/{relationId}/model/{modelId}")
    public PagesCustomRelationDto executeModelCustomRelation(@PathParam("context-root") String contextRoot,
                                                             @PathParam("relationId") UUID relationId,
                                                             @PathParam("modelId") String uuidOrWebId,
                                                             @QueryParam("language-uuid") UUID languageUUID) {
        RequestValidation validation = requestValidator.validateContextRoot(contextRoot).orThrow()
                .and(v -> requestValidator.validateModelUuidOrWebId(v, uuidOrWebId)).orThrow();
        Id configId = validation.entity("configId", Id.class);
        UUID modelUuid = validation.entity("modelUuid", UUID.class);

        return pagesBean.executeCustomRelation(configId, relationId, modelUuid, languageUUID);
    }

    // Only the language is validated here; filterOnModel must already be a UUID because it is not
    // resolved from a web id, and the three prefix flags default to false when omitted.
    @GET
    @Produces("application/json")
    @Path("matrix/{matrixId}")
    public MtbMatrixResultDto executeMatrix(@PathParam("context-root") String contextRoot,
                                            @PathParam("matrixId") UUID matrixUUID,
                                            @QueryParam("language-uuid") UUID languageUUID,
                                            @QueryParam("filter-on-model") UUID filterOnModel,
                                            @QueryParam("show-document-prefix") @DefaultValue("false") Boolean showDocumentPrefix,
                                            @QueryParam("show-model-prefix") @DefaultValue("false") Boolean showModelPrefix,
                                            @QueryParam("show-symbol-prefix") @DefaultValue("false") Boolean showObjectPrefix) {
        LOG.info("GET " + uriInfo.getPath());

        Id configId = requestValidator.validateContextRoot(contextRoot).orThrow()
                .and(v -> requestValidator.validateLanguage(v, languageUUID)).orThrow()
                .entity("configId", Id.class);

        return pagesBean.executeMatrix(configId,
                matrixUUID,
                languageUUID,
                filterOnModel,
                showDocumentPrefix,
                showModelPrefix,
                showObjectPrefix
        );
    }

    // Skips RequestValidation and maps the context root to a config id through
    // liveCache.getConfigId directly; the class-level role check still applies.
    @GET
    @Produces("image/x-icon")
    @Path("favicon.ico")
    public Response getIconForBrowser(@PathParam("context-root") String contextRoot) {
        LOG.info("GET " + uriInfo.getPath());

        return Response.ok(liveCache.getLiveConfig(
                        liveCache.getConfigId(contextRoot)
                ).getIconForWebBrowser())
                .type("image/x-icon").build();
    }

    // Takes no context root and makes no validation, so only the role check guards it; the text
    // comes from pagesBean.get100kbText.
    @GET
    @Produces(TEXT_PLAIN)
    @Path("100kb")
    public Response get100kb() {
        return Response.ok(pagesBean.get100kbText())
                .type(TEXT_PLAIN).build();
    }

    // Returns the cached color scheme wrapped in a 200 response, after both context-root and
    // publish-profile checks.
    @GET
    @Produces("application/json")
    @Path("colorscheme")
    public Response getColorScheme(@PathParam("context-root") String contextRoot) {
        Id configId = requestValidator.validateContextRoot(contextRoot).orThrow()
                .and(requestValidator::validatePublishProfile).orThrow()
                .entity("configId", Id.class);

        return Response.ok(
                liveCache.getLiveConfig(configId).getColorScheme()
        ).build();
    }

    // Maps a file suffix to a media type, ignoring case: "App.JS" gives "application/javascript".
    // A null path becomes "" and, like any unmapped suffix such as ".woff", falls through to
    // "application/octet-stream".
    private String contentType(String path) {
        String lowerCasePath = path == null ? "" : path.toLowerCase();
        if (lowerCasePath.endsWith(".css")) {
            return "text/css";
        }
        if (lowerCasePath.endsWith(".js")) {
            return "application/javascript";
        }
        if (lowerCasePath.endsWith(".png")) {
            return "image/png";
        }
        if (lowerCasePath.endsWith(".svg")) {
            return "image/svg+xml";
        }
        return "application/octet-stream";
    }
}
