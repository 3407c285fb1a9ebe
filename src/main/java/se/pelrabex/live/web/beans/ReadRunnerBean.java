/*
 * Reads model, object, configuration, query, list, matrix, image, icon and search data for the
 * live web views by building backend resource paths from context ids, repository UUIDs or model
 * identifiers and handing them to the injected MtBackendRestBean, mostly as GET with name/value
 * query pairs or POST with a request DTO. Most methods return the decoded DTO as they get it. A
 * few post-process the result: paging loops gather every list or matrix, image content is
 * Base64-decoded, icon bytes are handed on for rescaling and timestamps are parsed. Apart from
 * constants and loggers, the shared state is the static loggedPaymentRequired flag, which
 * getLiveConfigurations sets and clears to log the payment-required message once per run of
 * failures.
 */
package se.pelrabex.live.web.beans;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import jakarta.ejb.Stateless;
import jakarta.inject.Inject;
import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.GenericType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.pelrabex.live.web.LiveIdCache;
import se.pelrabex.live.web.PaymentRequiredException;
import se.pelrabex.mt.backend.dto.MtbModelContextDto;
import se.pelrabex.mt.backend.dto.MtbVersionDto;
import se.pelrabex.mt.backend.dto.documents.MtbDocumentDto;
import se.pelrabex.mt.backend.dto.documents.MtbResolveDocumentDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveAttributeTypeDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveConfigDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveContextDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveFullModelDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveIndexScope;
import se.pelrabex.mt.backend.dto.live.MtbLiveLanguageDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLayerDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveModelDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveObjectDto;
import se.pelrabex.mt.backend.dto.live.MtbLivePublishProfileDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveRepositoryDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveSearchDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveSearchResultDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveUserImageDto;
import se.pelrabex.mt.backend.dto.live.cache.MtbLiveCacheDto;
import se.pelrabex.mt.backend.dto.live.colorscheme.MtbLiveColorSchemeDto;
import se.pelrabex.mt.backend.dto.live.colorscheme.MtbLiveDecoratorDto;
import se.pelrabex.mt.backend.dto.matrices.MtbExecuteMatrixDto;
import se.pelrabex.mt.backend.dto.matrices.MtbMatrixOutputDto;
import se.pelrabex.mt.backend.dto.matrices.MtbMatrixResultDto;
import se.pelrabex.mt.backend.dto.query.MtbExecuteListDto;
import se.pelrabex.mt.backend.dto.query.MtbExecuteQueryDto;
import se.pelrabex.mt.backend.dto.query.MtbListDto;
import se.pelrabex.mt.backend.dto.query.MtbListResultDto;
import se.pelrabex.mt.backend.dto.query.MtbQueryContextType;
import se.pelrabex.mt.backend.dto.query.MtbQueryResultDto;
import se.pelrabex.mt.backend.dto.relations.MtbCustomRelationDto;
import se.pelrabex.web.java.rest.PageDto;

/**
 * Stateless EJB with no per-call fields, so consecutive calls may reach different instances; the
 * static flag is the only thing they share.
 */
@Stateless
public class ReadRunnerBean
{
	private static final Logger LOG = Logger.getLogger(ReadRunnerBean.class.getName());
	/**
	 * Sent as maxResults on each getLists request; the loop ends on the total the backend reports,
	 * not on this size.
	 */
	private static final int LIST_PAGE_SIZE = 10;
	/**
	 * Sent as maxResults on each getMatrices request, with the same stopping rule as the list
	 * paging.
	 */
	private static final int MATRIX_PAGE_SIZE = 10;

	/**
	 * Icon bytes paired with the media type read from the response, or application/octet-stream
	 * when the response has none; built only by getProviderIcon.
	 */
	public record ProviderIcon(byte[] content, String contentType) {}

    // flag to ensure logging about payment required is only logged once
    private static boolean loggedPaymentRequired = false;

    /**
     * Every method delegates to this bean. The get calls take a result class or GenericType, a
     * path without the /api/v1 prefix (getPublicIconBytes strips it) and optional trailing
     * name/value query pairs, as in "startAt", startAt.
     */
    @Inject private MtBackendRestBean mtBackend;

    public MtbVersionDto getMtBackendVersion()
    {
        return mtBackend.get(MtbVersionDto.class, "/versions");
    }

    public Map<String, String> getExtensionScripts(long repositoryId)
    {
        // The anonymous GenericType subclass keeps the Map<String, String> type argument at
        // runtime so the body can be read as a typed map, which a plain Class object cannot
        // express.
        return mtBackend.get(new GenericType<Map<String, String>>() {}, "/live/repositories/" + repositoryId + "/extensions/scripts");
    }

    public Map<String, byte[]> getExtensionResources(long repositoryId)
    {
        // Same pattern as the scripts call, but the map values are read as byte arrays.
        return mtBackend.get(new GenericType<Map<String, byte[]>>() {}, "/live/repositories/" + repositoryId + "/extensions/resources");
    }

    public MtbLiveFullModelDto loadModel(UUID modelUUID, MtbModelContextDto.Id modelContext)
    {
        // Same path as getModel but with load=true and the full-model DTO as result type.
        return mtBackend.get(
                MtbLiveFullModelDto.class,
                "/live/context/" + modelContext.value() + "/models/" + modelUUID,
                "load",
                Boolean.TRUE);
    }

    public MtbLiveModelDto getModel(UUID modelUUID, MtbModelContextDto.Id modelContext)
    {
        // All three getModel overloads reach one path; a UUID, a numeric id such as 42 or a web id
        // only change the text of the last segment.
        return getModel(modelUUID.toString(), modelContext);
    }

    public MtbLiveModelDto getModel(long modelId, MtbModelContextDto.Id modelContext)
    {
        return getModel(Long.toString(modelId), modelContext);
    }

    public MtbLiveModelDto getModel(String idOrUuidOrWebId, MtbModelContextDto.Id modelContext)
    {
        // load=false here is the only request difference from loadModel.
        return mtBackend.get(
                MtbLiveModelDto.class,
                "/live/context/" + modelContext.value() + "/models/" + idOrUuidOrWebId,
                "load",
                Boolean.FALSE);
    }

    public List<MtbLiveModelDto> getModels(List<UUID> modelUUIDs, MtbModelContextDto.Id modelContext)
    {
        // POST carrying the UUID list as body, so many models come back from one request.
        return mtBackend.post(new GenericType<List<MtbLiveModelDto>>() {},
                "/live/context/" + modelContext.value() + "/models", modelUUIDs);
    }

    public boolean isModelAvailable(String idOrUuidOrWebId, MtbModelContextDto.Id modelContext)
    {
        // Probes the same path and load=false flag as getModel but yields a boolean; how failures
        // map to false is decided inside isAvailable.
        return mtBackend.isAvailable(
                "/live/context/" + modelContext.value() + "/models/" + idOrUuidOrWebId,
                "load", false);
    }

    public Optional<MtbLiveModelDto> getNonContextModel(
            long workspaceId, long modelId, boolean approvedVersions)
    {
        return getNonContextModel(workspaceId, Long.toString(modelId), approvedVersions);
    }

    public Optional<MtbLiveModelDto> getNonContextModel(
            long workspaceId, String idOrUuidOrWebId, boolean approvedVersions)
    {
        try
        {
            // Reads through the workspace path rather than a model context. NotFoundException
            // becomes an empty Optional, and any other failure propagates to the caller.
            return Optional.of(mtBackend.get(
                    MtbLiveModelDto.class,
                    "/live/workspaces/" + workspaceId + "/models/" + idOrUuidOrWebId,
                    "approvedVersions",
                    approvedVersions));
        } catch (NotFoundException ex)
        {
            return Optional.empty();
        }
    }

    public List<MtbLiveModelDto> getBreakdowns(UUID modelUUID, MtbModelContextDto.Id modelContext)
    {
        return getBreakdowns(modelUUID.toString(), modelContext);
    }

    public List<MtbLiveModelDto> getBreakdowns(String uuidOrWebId, MtbModelContextDto.Id modelContext)
    {
        // The diamond on the anonymous GenericType takes List<MtbLiveModelDto> from the method's
        // return type.
        return mtBackend.get(new GenericType<>() {},
                "/live/context/" + modelContext.value() + "/models/" + uuidOrWebId + "/breakdowns");
    }

    public MtbLiveObjectDto getObject(MtbModelContextDto.Id modelContext, long objectId)
    {
        return getObject(modelContext, Long.toString(objectId));
    }

    public MtbLiveObjectDto getObject(MtbModelContextDto.Id modelContext, String idOrUuidOrWebId)
    {
        return mtBackend.get(
                MtbLiveObjectDto.class,
                "/live/context/" + modelContext.value() + "/objects/" + idOrUuidOrWebId);
    }

    public List<MtbLiveObjectDto> getObjects(List<UUID> objectUUIDs, MtbModelContextDto.Id modelContext)
    {
        return mtBackend.post(new GenericType<List<MtbLiveObjectDto>>() {},
                "/live/context/" + modelContext.value() + "/objects", objectUUIDs);
    }

    public MtbLiveConfigDto getConfig(String contextRoot)
    {
        try
        {
            // Fetches every configuration and compares context roots with a slash prepended, so
            // "sales" matches "/sales". findAny returns one unspecified match if several share a
            // root, and null when none do, including when getLiveConfigurations fell back to an
            // empty list.
            return getLiveConfigurations().stream()
                    .filter(config -> config.getContextRoot().equals("/" + contextRoot))
                    .findAny().orElse(null);
        } catch (PaymentRequiredException ex)
        {
            // A PaymentRequiredException rethrown by getLiveConfigurations ends here as null, the
            // same result a caller gets for an unknown context root.
            return null;
        }
    }

    public MtbLiveConfigDto getConfig(MtbLiveConfigDto.Id id)
    {
        return mtBackend.get(MtbLiveConfigDto.class, "/live/" + id.value());
    }

    public MtbLivePublishProfileDto getProfile(long profileId)
    {
        return mtBackend.get(MtbLivePublishProfileDto.class, "/live/profiles/" + profileId);
    }

    public List<MtbDocumentDto> resolveDocuments(
            UUID repoUUID, MtbResolveDocumentDto dto, String sourceId)
    {
        // sourceId is inserted into the path as given by formatted, with no encoding applied here.
        String url = "/repositories/%s/documents/sources/%s/documents/resolve".formatted(repoUUID, sourceId);
        return mtBackend.post(new GenericType<List<MtbDocumentDto>>(){}, url, dto);
    }

    public MtbQueryResultDto executeQuery(
                UUID repoUUID, MtbExecuteQueryDto query, boolean keepSortColumn)
    {
        // Strip sort columns from the query unless the caller wants them kept
        if (!keepSortColumn)
        {
            // Mutates the caller's query object in place. The lazy match removes each sort-column
            // element separately instead of everything from the first opening tag to the last
            // closing one, also when the element spans several lines.
            query.setQueryXML(query.getQueryXML().replaceAll("(?s)<sort-column>.*?</sort-column>", ""));
        }
        String url = "/repositories/%s/queries/execute".formatted(repoUUID);
        // Posts the query object, after any sort-column stripping above.
        return mtBackend.post(MtbQueryResultDto.class, url, query);
    }

    public MtbListResultDto executeList(MtbModelContextDto.Id modelContext,
                                        UUID listUUID, UUID repoUUID,
                                        UUID languageUUID,
                                        boolean approvedVersions,
                                        UUID filterOnModel)
    {
        String url = "/repositories/%s/lists/%s/execute".formatted(repoUUID, listUUID);
        // The constructor takes language and approved-versions flag; model context, result-context
        // override and model filter are set on the payload afterwards.
        MtbExecuteListDto payload = new MtbExecuteListDto(languageUUID, approvedVersions);
        payload.setModelContext(modelContext);
        // Overrides the result context with the single type MODEL.
        payload.setOverrideResultContext(List.of(MtbQueryContextType.MODEL));
		payload.setFilterOnModel(filterOnModel);
        return mtBackend.post(MtbListResultDto.class, url, payload);
    }

    public List<MtbLiveLayerDto> getLayers(MtbModelContextDto.Id modelContextId)
    {
        return mtBackend.get(new GenericType<List<MtbLiveLayerDto>>() {},
                "/live/context/" + modelContextId.value() + "/layers");
    }

    public void updateModelContext(MtbLiveConfigDto.Id id, Collection<Long> models)
    {
        // Copies the ids into an ArrayList so the DTO receives a List whatever Collection type the
        // caller passed; the PUT returns nothing.
        mtBackend.put("/live/" + id.value() + "/context", new MtbLiveContextDto(new ArrayList<>(models)));
    }

    /**
     * Suppresses the SpotBugs warning about an instance method writing the static flag, which the
     * success and payment-required branches do.
     */
    @SuppressFBWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    public List<MtbLiveConfigDto> getLiveConfigurations()
    {
        try
        {
            List<MtbLiveConfigDto> configs =
                    mtBackend.get(new GenericType<List<MtbLiveConfigDto>>() {}, "/live");
            // Clearing the flag on success means that if access is later refused again, the
            // message is logged once more.
            ReadRunnerBean.loggedPaymentRequired = false;
            return configs;
        } catch (PaymentRequiredException ex)
        {

            // Only the first refusal in a run logs at INFO; later refusals stay quiet until a
            // success resets the flag.
            if (!loggedPaymentRequired)
            {
                ReadRunnerBean.loggedPaymentRequired = true;
                Logger.getLogger(getClass().getName()).log(
                        Level.INFO, "LiveView is not allowed on this server.");
            }
            // Rethrown so callers such as getConfig can tell a refused server apart from other
            // failures.
            throw ex;
        } catch (Throwable t)
        {
            // Any other Throwable, Errors included, is logged as SEVERE and replaced by an empty
            // list, so callers see no configurations instead of an exception.
            Logger.getLogger(getClass().getName()).log(
                    Level.SEVERE, "Failed to fetch live configurations", t);
            return new ArrayList<>();
        }
    }


    public LiveIdCache getIdCache(MtbModelContextDto.Id modelContextId)
    {
        MtbLiveCacheDto cacheDto = mtBackend.get(
                MtbLiveCacheDto.class, "/live/context/" + modelContextId.value() + "/cache");
        // Wraps the fetched cache DTO in a LiveIdCache; each call makes a new request and a new
        // wrapper.
        return new LiveIdCache(cacheDto);
    }

    public Instant getRepositoryLastUpdated(MtbModelContextDto.Id modelContextId)
    {
        MtbLiveRepositoryDto repo = mtBackend.get(MtbLiveRepositoryDto.class,
                "/live/context/" + modelContextId.value() + "/repository");
        // lastModified must be ISO offset date-time text, or parse throws DateTimeParseException;
        // toInstant keeps the moment and drops the offset.
        ZonedDateTime zdt = ZonedDateTime.parse(
                repo.getLastModified(), DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        return zdt.toInstant();
    }

    public Collection<UUID> getParents(UUID modelId, MtbModelContextDto.Id modelContext)
    {
        return mtBackend.get(
                new GenericType<Collection<UUID>>() {},
                "/live/context/" + modelContext.value() + "/models/" + modelId + "/parents");
    }

    public List<MtbLiveModelDto> getRootModels(MtbModelContextDto.Id modelContext)
    {
        return mtBackend.get(
                new GenericType<List<MtbLiveModelDto>>() {},
                "/live/context/" + modelContext.value() + "/model-tree-roots");
    }

    public Set<MtbLiveLanguageDto> getLanguages(MtbModelContextDto.Id modelContext)
    {
        return mtBackend.get(
                new GenericType<Set<MtbLiveLanguageDto>>() {},
                "/live/context/" + modelContext.value() + "/languages");
    }



    public List<MtbListDto> getLists(UUID repoUUID)
    {
        String url = "/repositories/%s/lists".formatted(repoUUID);
        List<MtbListDto> lists = new ArrayList<>();
        // Offset of the first list to fetch; it grows by the count actually received.
        int startAt = 0;
        while (true)
        {
            PageDto<MtbListDto> page = mtBackend.get(
                    new GenericType<PageDto<MtbListDto>>() {},
                    url,
                    "startAt", startAt,
                    "maxResults", LIST_PAGE_SIZE);

            List<MtbListDto> pageData = page.getData();
            // An empty page while fewer than the total have been gathered would leave startAt
            // unchanged and loop forever, so it throws instead. With a total of 0, an empty first
            // page passes and an empty list is returned.
            if (pageData.isEmpty() && lists.size() < page.getTotal())
            {
                throw new IllegalStateException(
                        "mt-backend returned an empty list page at startAt="
                                + startAt + " before the reported total="
                                + page.getTotal());
            }
            lists.addAll(pageData);

            // With a total of 23, pages at 0, 10 and 20 bring 10, 10 and 3 lists; after the third,
            // 23 >= 23 returns. Using >= also ends the loop if more arrive than the reported
            // total.
            if (lists.size() >= page.getTotal())
            {
                return lists;
            }

            // Advance by the returned page size, not LIST_PAGE_SIZE.
            startAt += pageData.size();
        }
    }

    /**
     * Copies the fields of the params record onto the execute payload; the three prefix flags are
     * not sent to the backend.
     */
    public MtbMatrixResultDto executeMatrix(MatrixExecuteParams matrixExecuteParams)
    {
        String url = "/repositories/%s/matrices/%s/execute".formatted(
                matrixExecuteParams.repositoryUUID, matrixExecuteParams.matrixUUID);
        MtbExecuteMatrixDto payload = new MtbExecuteMatrixDto();
        payload.setLanguage(matrixExecuteParams.languageUUID);
        payload.setModelContext(matrixExecuteParams.contextId);
        payload.setLockedRevisions(matrixExecuteParams.lockedRevisions);
        payload.setIncludeInitialRevisions(matrixExecuteParams.includeInitialRevisions);
		// Sets filterOnModel on the payload the same way executeList does.
		payload.setFilterOnModel(matrixExecuteParams.filterOnModel);
        return mtBackend.post(MtbMatrixResultDto.class, url, payload);
    }

    public List<MtbMatrixOutputDto> getMatrices(UUID repositoryUUID)
    {
        String url = "/repositories/" + repositoryUUID + "/matrices";
        List<MtbMatrixOutputDto> matrices = new ArrayList<>();
        int startAt = 0;
        while (true)
        {
            // Same paging loop as getLists, with its own page size and error text.
            PageDto<MtbMatrixOutputDto> page = mtBackend.get(
                    new GenericType<PageDto<MtbMatrixOutputDto>>() {},
                    url,
                    "startAt", startAt,
                    "maxResults", MATRIX_PAGE_SIZE);

            List<MtbMatrixOutputDto> pageData = page.getData();
            if (pageData.isEmpty() && matrices.size() < page.getTotal())
            {
                throw new IllegalStateException(
                        "mt-backend returned an empty matrix page at startAt="
                                + startAt + " before the reported total="
                                + page.getTotal());
            }
            matrices.addAll(pageData);

            if (matrices.size() >= page.getTotal())
            {
                return matrices;
            }

            // Moving by the number received means a backend that returns pages shorter than
            // MATRIX_PAGE_SIZE neither skips nor repeats matrices.
            startAt += pageData.size();
        }
    }

    public String getImageBase64(UUID repositoryUUID, UUID imageUUID)
    {
        byte[] bytes = getImageBytes(repositoryUUID, imageUUID);
        // Re-encodes the decoded bytes as a data URI labelled image/png, so the string can be used
        // directly as an image source.
        return "data:image/png;base64," + new String(Base64.getEncoder().encode(bytes), StandardCharsets.UTF_8);
    }

    public byte[] getImageBytes(UUID repositoryUUID, UUID imageUUID)
    {
        String url = "/repositories/" + repositoryUUID + "/images/" + imageUUID;
        MtbLiveUserImageDto imageDto = mtBackend.get(MtbLiveUserImageDto.class, url);
        // The DTO holds the image as Base64 text; the decoder throws IllegalArgumentException when
        // the text is not valid Base64.
        return Base64.getDecoder().decode(imageDto.getContent());
    }

    public byte[] getPublicIconBytes(String iconPath, int size, String collection, String style)
    {
        // With no source size, a not-found response leads to a single retry at 48.
        return getPublicIconBytes(iconPath, size, collection, style, null);
    }

    public byte[] getPublicIconBytes(String iconPath, int size, String collection, String style,
                                     Integer sourceSize)
    {
        // The path must be /api/v1/icons/, then optionally symbol/, model/ or edge/, then one name
        // starting with a letter, digit or underscore. No later slash is allowed, so
        // "/api/v1/icons/model/box.png" passes and "/api/v1/icons/../x" fails.
        if (!iconPath.matches("/api/v1/icons/(?:(?:symbol|model|edge)/)?[A-Za-z0-9_][A-Za-z0-9_.-]*"))
        {
            throw new IllegalArgumentException("Invalid public icon path: " + iconPath);
        }
        // The requested size is capped at 48, so 64 is sent as 48. The list stays mutable because
        // the retry replaces the size value at index 1.
        List<Object> params = new ArrayList<>(List.of("size", Math.min(size, 48)));
        // collection and style are appended as extra query pairs only when non-null.
        if (collection != null) params.addAll(List.of("collection", collection));
        if (style != null) params.addAll(List.of("style", style));
        // Drops the prefix so the backend call gets "/icons/model/box.png".
        String path = iconPath.substring("/api/v1".length());
        InputStream icon;
        try
        {
            icon = mtBackend.get(InputStream.class, path, params.toArray());
        } catch (LiveNotFoundException e)
        {
            // On not found, retries once at sourceSize or 48. For size 32 with no source size, the
            // retry asks for 48. For size 64 the capped size already was 48, so the same request
            // would repeat and the exception is rethrown; a non-positive source size also
            // rethrows.
            int fallbackSize = sourceSize == null ? 48 : sourceSize;
            if (fallbackSize <= 0 || fallbackSize == Math.min(size, 48)) throw e;
            // Index 1 holds the value that follows "size", because the list was created with that
            // pair first.
            params.set(1, fallbackSize);
            icon = mtBackend.get(InputStream.class, path, params.toArray());
        }
        // try-with-resources closes whichever stream was obtained, including when reading fails.
        try (InputStream input = icon)
        {
            // Passes the originally requested size, not the capped one, along with all bytes read.
            return IconBean.rescalePNG(input.readAllBytes(), size);
        } catch (IOException e)
        {
            // An IOException from reading or closing the stream is wrapped with the icon path.
            throw new WebApplicationException("Failed to get icon: " + iconPath, e);
        }
    }

    public ProviderIcon getProviderIcon(
            MtbModelContextDto.Id modelContextId, UUID providerId, String iconName, int size)
    {
        String url =
                "/live/icons/providers/" + providerId + "/" + iconName;
        // Uses the raw request so the status and media type can be inspected; modelContextId and
        // size go as query parameters.
        Response response = mtBackend.request(url,
                "modelContextId", modelContextId.value(), "size", size).get();
        // Any 2xx status counts as success here.
        if (response.getStatus() >= 200 && response.getStatus() < 300)
        {
            String contentType = response.getMediaType() == null ?
                    "application/octet-stream" : response.getMediaType().toString();
            return new ProviderIcon(response.readEntity(byte[].class), contentType);
        }
        // Any other status is handed to throwError with a message, the HTTP method and the
        // response.
        return mtBackend.throwError("Failed to get provider icon.", "GET", response);
    }

    public Set<MtbLiveAttributeTypeDto> getAttributeTypes(MtbModelContextDto.Id modelContextId)
    {
        return mtBackend.get(
                new GenericType<Set<MtbLiveAttributeTypeDto>>() {},
                "/live/context/" + modelContextId.value() + "/attribute-types");
    }

    public void rebuildSearchIndex(MtbModelContextDto.Id modelContext, MtbLiveIndexScope indexScope)
    {
        // Logged at FINE, so it only appears when that level is enabled for this logger.
        LOG.log(Level.FINE, "Triggering search index rebuild for context: " + modelContext.value());
        // Reads the response body as a plain Object and discards it; only the request matters.
        mtBackend.post(
                new GenericType<Object>() {},
                "/live/context/" + modelContext.value() + "/search/index",
                indexScope);
    }

    public List<MtbLiveSearchResultDto> search(LiveCacheBean.CachedLiveConfig config, String searchQuery, MtbLiveLocaleDto locale)
    {
        MtbLiveSearchDto dto = new MtbLiveSearchDto();
        dto.setSearchQuery(searchQuery);
        // The cached config maps the locale to a language UUID for the search request.
        dto.setLanguage(config.getLanguageUuid(locale));
        try
        {
            return mtBackend.post(
                    new GenericType<>() {},
                    "/live/context/" + config.getModelContextId().value() + "/search",
                    dto);
        } catch (Exception ex)
        {
            // Any Exception is logged as a WARNING and turned into null, so callers must handle a
            // null result; Errors still propagate.
            LOG.log(Level.WARNING, "Search failed, index might not be built yet.", ex);
            return null;
        }
    }

    public MtbCustomRelationDto executeCustomRelation(
            UUID repository, UUID relation, UUID sourceObject,
            MtbModelContextDto.Id modelContext, boolean approvedVersions, UUID languageUUID)
    {
        String url = "/repositories/%s/relations/%s/execute".formatted(repository, relation);
        // The payload carries context, source object and approved flag from the constructor; the
        // language is set separately below.
        MtbCustomRelationDto payload =
                new MtbCustomRelationDto(modelContext, sourceObject, approvedVersions);
        payload.setLanguage(languageUUID);
        return mtBackend.post(MtbCustomRelationDto.class, url, payload);
    }

    public MtbLiveColorSchemeDto getColorScheme(MtbModelContextDto.Id modelContextId)
    {
        return mtBackend.get(
                MtbLiveColorSchemeDto.class,
                "/live/context/" + modelContextId.value() + "/color-scheme");
    }

    public Set<MtbLiveDecoratorDto> getDecorators(MtbModelContextDto.Id modelContextId)
    {
        return mtBackend.get(
                new GenericType<Set<MtbLiveDecoratorDto>>() {},
                "/live/context/" + modelContextId.value() + "/decorators");
    }

    public List<MtbLiveModelDto> getLatestChanges(
            MtbModelContextDto.Id modelContextId, Integer numberOfItems)
    {
        Response response = mtBackend.request(
                "/live/context/" + modelContextId.value() + "/latestChanges",
                "numberOfItems", numberOfItems).get();

        // Only status 200 counts as success, narrower than getProviderIcon's 2xx range; a 204
        // would go to throwError.
        if (response.getStatus() == Response.Status.OK.getStatusCode())
        {
            // The diamond infers List<MtbLiveModelDto> from the return type for reading the body.
            return response.readEntity(new GenericType<>() {});
        }
        return mtBackend.throwError("Failed to get latest changes.", "GET", response);
    }

    public List<MtbLiveModelDto> getNewVersions(
            MtbModelContextDto.Id modelContextId, Integer numberOfDays)
    {
        Response response = mtBackend.request(
                "/live/context/" + modelContextId.value() + "/newVersions",
                "numberOfDays", numberOfDays).get();
        // Same exact-200 rule as getLatestChanges, with numberOfDays as the only query parameter.
        if (response.getStatus() == Response.Status.OK.getStatusCode())
        {
            return response.readEntity(new GenericType<>() {});
        }
        return mtBackend.throwError("Failed to get new versions.", "GET", response);
    }

	/**
	 * Groups the inputs for executeMatrix; each field but the prefix flags is copied onto the
	 * execute payload unchanged. The flags only set the titles, so they key the matrix cache too.
	 */
	public static record MatrixExecuteParams(UUID matrixUUID, UUID repositoryUUID,
                                      MtbModelContextDto.Id contextId,
                                      UUID languageUUID,
                                      boolean lockedRevisions,
                                      boolean includeInitialRevisions,
									  UUID filterOnModel,
                                      boolean showDocumentPrefix, boolean showModelPrefix, boolean showObjectPrefix) {}
}
