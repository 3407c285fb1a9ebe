/*
 * Serves a live web frontend by resolving the cached live configuration for a config id through
 * LiveCacheBean and sending backend reads to ReadRunnerBean, then turning the backend DTOs into
 * page DTOs. It rewrites the static index page, builds full models and model or object summaries,
 * runs searches and custom relations, and delegates icon requests. List and matrix results are
 * kept in the cached config, keyed by every parameter that changes their content, and are built
 * only on a cache miss. It also gathers the model ids a profile needs: the result of the layout's
 * query, plus the start model and the models referenced from menu items.
 */
package se.pelrabex.live.web.beans;

import jakarta.annotation.security.DeclareRoles;
import jakarta.annotation.security.RolesAllowed;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionAttribute;
import jakarta.ejb.TransactionAttributeType;
import jakarta.inject.Inject;
import jakarta.ws.rs.InternalServerErrorException;
import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.WebApplicationException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import se.pelrabex.live.web.dto.pages.PagesModelSummaryDto;
import se.pelrabex.live.web.dto.pages.PagesObjectSummaryDto;
import se.pelrabex.live.web.dto.pages.layout.PagesContentDto;
import se.pelrabex.live.web.dto.pages.layout.PagesLanguageDto;
import se.pelrabex.live.web.dto.pages.layout.PagesLayoutDto;
import se.pelrabex.live.web.dto.pages.layout.PagesMenuDto;
import se.pelrabex.live.web.dto.pages.layout.menuitemsettings.PagesModelMenuItemSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.menuitemsettings.PagesObjectMenuItemSettingsDto;
import se.pelrabex.live.web.dto.pages.store.PagesCustomRelationDto;
import se.pelrabex.live.web.dto.pages.store.PagesCustomRelationResultDto;
import se.pelrabex.live.web.dto.pages.store.PagesListCell;
import se.pelrabex.live.web.dto.pages.store.PagesListDto;
import se.pelrabex.live.web.dto.pages.store.PagesListRow;
import se.pelrabex.live.web.injection.StaticPagesFiles;
import se.pelrabex.live.web.pages.CustomLayoutSelector;
import se.pelrabex.live.web.pages.LayoutUtils;
import se.pelrabex.live.web.pages.PagesModelBuilder;
import se.pelrabex.mt.backend.dto.live.MtbLiveAttributeTypeDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveConfigDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveFullModelDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveModelDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveObjectDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveSearchResultDto;
import se.pelrabex.mt.backend.dto.matrices.MtbMatrixHeaderDto;
import se.pelrabex.mt.backend.dto.matrices.MtbMatrixResultDto;
import se.pelrabex.mt.backend.dto.query.MtbExecuteQueryDto;
import se.pelrabex.mt.backend.dto.query.MtbListResultColumnDto;
import se.pelrabex.mt.backend.dto.query.MtbListResultColumnHeaderDto;
import se.pelrabex.mt.backend.dto.query.MtbListResultDto;
import se.pelrabex.mt.backend.dto.query.MtbListResultRowDto;
import se.pelrabex.mt.backend.dto.query.MtbQueryResultDto;
import se.pelrabex.mt.backend.dto.relations.MtbCustomRelationDto;

/**
 * A stateless EJB whose methods join the caller's transaction or start one. It declares the
 * LIVE_ACCESS role, but only getIndexHTML restricts access with it.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.REQUIRED)
@DeclareRoles("LIVE_ACCESS")
public class PagesBean {

    private static final Logger LOG = Logger.getLogger(PagesBean.class.getName());
    /**
     * Maps a list column separator to the HTML entity that replaces it inside values. The "\\t"
     * and "\\n" keys are two-character strings made of a backslash and a letter. Separators that
     * are not keys here are left unescaped.
     */
    private static final Map<String, String> HTML_ENTITIES = Map.of(
        ",", "&comma;",
        " ", "&nbsp;",
        "\\t", "&Tab;",
        "\\n", "&NewLine;",
        ";", "&semi;",
        "|", "&verbar;",
        "/", "&sol;"
    );

    /**
     * The backend reader; every model, object, query, list, matrix, relation and search read goes
     * through it.
     */
    @Inject
    private ReadRunnerBean readRunner;
    @Inject
    private StaticPagesFiles pagesFrontend;
    @Inject
    private IconBean iconBean;
    /**
     * Source of the per-config cached settings; also holds the list and matrix caches used below.
     */
    @Inject
    private LiveCacheBean liveCache;

    /**
     *
     * @return a string with the contents of the static index.html, extended with the custom HTML,
     * the extension script and, if configured, the favicon link under the context root
     */
    @RolesAllowed("LIVE_ACCESS")
    public String getIndexHTML(String contextRoot, String extensionScriptUrl) {
        // Resolved first, because the layout and the favicon check below both need the config id.
        final MtbLiveConfigDto.Id liveId = liveCache.getConfigId(contextRoot);
        InputStream in = pagesFrontend.getStaticResource("index.html");
        // Thrown outside the try block, so a missing resource surfaces as a plain RuntimeException
        // and is not wrapped as a 500 error.
        if (in == null) {
            throw new RuntimeException("Failed to get index.html as static resource");
        }
        // Try-with-resources closes the reader and the stream. Any failure inside, including a
        // layout lookup, becomes an InternalServerErrorException.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            // Joining with "\n" normalises line endings and drops a trailing newline.
            String content = reader.lines().collect(Collectors.joining("\n"));
            String customHTML = getLayout(liveId).getAdvancedSettingsDto().getCustomHTML();
            if (customHTML != null && !customHTML.isBlank()) {
                // replaceFirst reads its replacement as a pattern, so quoteReplacement keeps "$"
                // and "\" in the custom HTML literal. Only the first "</body>" is touched.
                content = content.replaceFirst("</body>", "<!--CustomHTML-->" + Matcher.quoteReplacement(customHTML) + "</body>");
            }
            // Runs after the custom HTML insert, so the script tag lands after the custom HTML,
            // provided that HTML has no "</body>" of its own.
            content = content.replaceFirst("</body>", "<script src=\"" + extensionScriptUrl + "\"></script></body>");
            if (liveCache.getLiveConfig(liveId).getIconForWebBrowser() != null) {
                // The link is rewritten only if the exact tag text is present. With contextRoot
                // "/live", the href becomes "/live/api/favicon.ico".
                content = content.replaceFirst("<link rel=\"icon\" type=\"image/x-icon\" href=\"favicon.ico\">",
                        "<link rel=\"icon\" type=\"image/x-icon\" href=\"" + contextRoot + "/api/favicon.ico\">");
            }
            return content;
        } catch (Exception ex) {
            throw new InternalServerErrorException("Failed to rewrite index.html", ex);
        }
    }

    public PagesLayoutDto getLayout(MtbLiveConfigDto.Id configId) {
        final PagesLayoutDto layout = liveCache.getLiveConfig(configId).getLayout();
        // The preview flag is cleared on every call, so every caller of this method sees a
        // non-preview layout.
        layout.setPreview(false);
        return layout;
    }

    public MtbLiveFullModelDto getModel(final MtbLiveConfigDto.Id configId, final UUID modelUUID) {
        PagesLayoutDto layoutDto = getLayout(configId);
        final CustomLayoutSelector customLayoutSelector = liveCache.getLiveConfig(configId).getCustomLayoutSelector();
        // Only the included languages' locales are passed to the builder; the set collapses
        // duplicates.
        Set<MtbLiveLocaleDto> locales = layoutDto.getIncludedLanguages().stream()
                .map(PagesLanguageDto::getLocale).collect(Collectors.toSet());
        LiveCacheBean.CachedLiveConfig clc = liveCache.getLiveConfig(configId);
        // Loaded within the config's model context; a null result becomes a 404.
        MtbLiveFullModelDto model = readRunner.loadModel(modelUUID, clc.getModelContextId());

        if (model == null) {
            throw new NotFoundException("mtb /live api could not find model with id=" + modelUUID);
        }

        // The builder receives the required content of the layout, the colour scheme, the
        // decorators, and the UUIDs of all configured attribute types.
        PagesModelBuilder modelBuilder = new PagesModelBuilder(readRunner, clc);
        return modelBuilder.buildModel(model, locales, customLayoutSelector, LayoutUtils.getRequiredContent(layoutDto), clc.getColorScheme(),
                clc.getDecorators(),
                clc.getAttributeTypes().stream().map(MtbLiveAttributeTypeDto::getUuid).collect(Collectors.toSet()));
    }

    public UUID getModelUUIDByWebId(MtbLiveConfigDto.Id configId, String uuidOrWebId) {
        LiveCacheBean.CachedLiveConfig clc = liveCache.getLiveConfig(configId);
        return clc.getIdCache().getModelUUIDByWebId(uuidOrWebId);
    }

    /**
     * A model asked for twice (by web id and by UUID) gets one entry. The map keeps no request
     * order.
     */
    public Map<UUID, PagesModelSummaryDto> getModelSummaries(MtbLiveConfigDto.Id configId, List<UUID> modelUUIDs) {
        LiveCacheBean.CachedLiveConfig cfg = liveCache.getLiveConfig(configId);
        List<MtbLiveModelDto> models = readRunner.getModels(modelUUIDs, cfg.getModelContextId());
        // Without the merge function, toMap would throw IllegalStateException on a repeated UUID;
        // it keeps the first DTO.
        return models.stream().map(PagesModelSummaryDto::new)
                .collect(Collectors.toMap(PagesModelSummaryDto::getUUID, dto -> dto, (first, second) -> first));
    }

    /**
     * An object asked for twice (by web id and by UUID) gets one entry.
     */
    public Map<UUID, PagesObjectSummaryDto> getObjectSummaries(MtbLiveConfigDto.Id configId, List<UUID> objectUUIDs) {
        LiveCacheBean.CachedLiveConfig cfg = liveCache.getLiveConfig(configId);
        List<MtbLiveObjectDto> objects = readRunner.getObjects(objectUUIDs, cfg.getModelContextId());
        // Same first-wins merge as getModelSummaries.
        return objects.stream().map(PagesObjectSummaryDto::new)
                .collect(Collectors.toMap(PagesObjectSummaryDto::getUUID, dto -> dto, (first, second) -> first));
    }

    /**
     * The result is the union of the query hits and the extra models from getExtraModelIds;
     * duplicates collapse in the set.
     */
    public Set<Long> readModelIdsFromProfile(final UUID repoUUID, final long workspaceID, final PagesLayoutDto layout) {
        boolean approvedVersions = layout.getContentDto().isWithLockedRevisions();
        boolean includeInitialVersions = layout.getContentDto().isIncludeInitialModelRevisions();
        String queryXML = layout.getContentDto().getSerializedQuery();

        // Without a stored query, a built-in query selects all models. Only its locked-revisions
        // element follows the layout; the XML fixes include-initial-revisions to false. The query
        // DTO then gets the layout's flag at 182.
        if (queryXML == null) {
            queryXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><query><sub-query query-type=\"se.pelrabex.mt.store.MTModelQueryImpl\" result-type=\"se.pelrabex.extensions.store.MTModel\"><contexts/><select-all>true</select-all><select-subset>false</select-subset><owning-subset>false</owning-subset><only-locked-revisions>{{APPROVED_VERSIONS}}</only-locked-revisions><include-initial-revisions>false</include-initial-revisions><ascending>true</ascending></sub-query></query>";
            // With approvedVersions true, the element reads
            // "<only-locked-revisions>true</only-locked-revisions>".
            queryXML = queryXML.replace("{{APPROVED_VERSIONS}}", Boolean.toString(approvedVersions));
        }

        MtbExecuteQueryDto query = new MtbExecuteQueryDto(queryXML, null, approvedVersions);
        query.setIncludeInitialVersions(includeInitialVersions);

        MtbQueryResultDto queryResult = readRunner.executeQuery(repoUUID, query, false);
        // Copied into a mutable HashSet so the extra ids can be added. The query ids are also
        // passed on, so an already-present start model is not fetched again.
        Set<Long> modelIDs = new HashSet<>(queryResult.getIds());
        modelIDs.addAll(getExtraModelIds(workspaceID, modelIDs, layout));
        return modelIDs;
    }

    /**
     * List and language UUIDs must be non-null, or requireNonNull throws NullPointerException. The
     * cache key is list, language and model filter. On a miss, the list is built with the layout's
     * locked-revisions flag and stored before it is returned.
     */
    public PagesListDto getList(MtbLiveConfigDto.Id configId, UUID listUUID, UUID languageUUID, UUID filterOnModelUUID) {
        Objects.requireNonNull(listUUID);
        Objects.requireNonNull(languageUUID);
        LiveCacheBean.CachedLiveConfig config = liveCache.getLiveConfig(configId);
        return config.getList(listUUID, languageUUID, filterOnModelUUID).orElseGet(() -> {
            PagesLayoutDto layout = config.getLayout();
            PagesListDto list = getList(listUUID, config, languageUUID,
                    layout.getContentDto().isWithLockedRevisions(), filterOnModelUUID);
            config.addList(listUUID, languageUUID, filterOnModelUUID, list);
            return list;
        });
    }

    public boolean validateProfile(MtbLiveConfigDto.Id configId) throws WebApplicationException {
        return validateLayout(getLayout(configId));
    }

    /**
     * A layout is valid only if its version is not newer than PagesLayoutDto.VERSION and it names
     * a start model.
     */
    public boolean validateLayout(final PagesLayoutDto layout) {
        if (!isLayoutCorrectVersion(layout)) {
            return false;
        }
        return layout.getStartModelId() != 0L; //empty profile is invalid
    }

    /**
     * Returns 102400 'A' characters, which is also 102400 bytes in UTF-8 because 'A' encodes as
     * one byte.
     */
    public String get100kbText() {
        final int sizeInBytes = 100 * 1024;
        char[] chars = new char[sizeInBytes];
        Arrays.fill(chars, 'A');
        return new String(chars);
    }


    private boolean isLayoutCorrectVersion(final PagesLayoutDto layout) {
        int version = layout.getVersion();
        // Layout versions above the current PagesLayoutDto.VERSION are rejected. There is no lower bound.
        return version <= PagesLayoutDto.VERSION;
    }

    /**
     * Turns a backend list result into a page list. Column ids and per-column separators come from
     * the headers in the same order, and each row's fields and cells are copied across.
     */
    private PagesListDto getList(final UUID listUUID, final LiveCacheBean.CachedLiveConfig config,
                                 final UUID languageUUID,
                                 final boolean approvedVersions,
                                 final UUID filterOnModelUUID) {
        MtbListResultDto listResult = readRunner.executeList(config.getModelContextId(),
                listUUID, config.getRepositoryUUID(),
                languageUUID,
                approvedVersions,
                filterOnModelUUID);
        PagesListDto pagesList = new PagesListDto();
        pagesList.setTitle(listResult.getTitle());
        pagesList.setType(listResult.getResultType());
        // A fixed placeholder text is set as the filename.
        pagesList.setFilename("not yet implemented");
        pagesList.setColumns(listResult.getColumns()
                .stream()
                .map(MtbListResultColumnHeaderDto::getId)
                .toList());
        // Indexed by column position, so cell i is joined with header i's separator.
        List<String> separatorPerColumn = listResult.getColumns()
                .stream()
                .map(MtbListResultColumnHeaderDto::getSeparator)
                .toList();
        List<PagesListRow> pagesRows = new ArrayList<>();
        for (MtbListResultRowDto listRow : listResult.getRows()) {
            PagesListRow pagesRow = new PagesListRow();
            pagesRow.setUuid(listRow.getUuid());
            pagesRow.setPrefix(listRow.getPrefix());
            pagesRow.setWebId(listRow.getWebId());
            pagesRow.setDocumentId(listRow.getDocumentId());
            pagesRow.setIcon(listRow.getIcon());
            pagesRow.setContexts(listRow.getContexts());
            List<PagesListCell> pagesCells = new ArrayList<>();
            // Loops over the row's own column count while indexing separatorPerColumn. A row with
            // more columns than headers throws IndexOutOfBoundsException. Each separator must be
            // non-null, because String.replace and the Map.of lookup reject null.
            for (int columnIndex = 0; columnIndex < listRow.getColumns().size(); columnIndex++) {
                String separator = separatorPerColumn.get(columnIndex);
                MtbListResultColumnDto listColumn = listRow.getColumns().get(columnIndex);
                // Existing separators inside a value get a line break and are then turned into an
                // entity, so the raw separator only appears between values. With "," and values
                // ["a,b", "c"], the first value becomes "a&comma;<br/>b" and the cell reads
                // "a&comma;<br/>b,c".
                String value = listColumn.getValues()
                        .stream()
                        .map(str -> str.replace(separator, separator + "<br/>"))
                        .map(str -> escapeSeparator(str, separator))
                        .collect(Collectors.joining(separator));
                PagesListCell pagesCell = new PagesListCell();
                pagesCell.setTitle(value);
                // Documents are passed through unchanged; only the title gets the separator
                // handling.
                pagesCell.setDocuments(listColumn.getDocuments());
                pagesCells.add(pagesCell);
            }
            pagesRow.setCells(pagesCells);
            pagesRows.add(pagesRow);
        }
        pagesList.setRows(pagesRows);
        return pagesList;
    }


    /**
     * With separator "|", "x|y" becomes "x&verbar;y". A separator with no entry, such as ", ",
     * returns the line unchanged.
     */
    private static String escapeSeparator(String line, String separator) {
        String replacement = HTML_ENTITIES.get(separator);
        if (replacement == null) {
            return line;
        }
        return line.replace(separator, replacement);
    }

    /**
     * Uses the whole cached config, so the read runner can apply that config's context and
     * settings.
     */
    public List<MtbLiveSearchResultDto> search(final MtbLiveConfigDto.Id liveId, final String searchQuery, final MtbLiveLocaleDto locale) {
        return readRunner.search(liveCache.getLiveConfig(liveId), searchQuery, locale);
    }

    public PagesCustomRelationDto executeCustomRelation(final MtbLiveConfigDto.Id configId,
                                                        final UUID relationId,
                                                        final UUID sourceUUID,
                                                        final UUID languageUUID) {
        LiveCacheBean.CachedLiveConfig config = liveCache.getLiveConfig(configId);
        PagesCustomRelationDto dto = new PagesCustomRelationDto();

        // Runs in the config's repository and model context, using the layout's locked-revisions
        // flag.
        MtbCustomRelationDto results = readRunner.executeCustomRelation(config.getRepositoryUUID(), relationId,
                sourceUUID, config.getModelContextId(), config.getLayout().getContentDto().isWithLockedRevisions(), languageUUID);
        dto.setType(results.getResultType());
        dto.setTitle(results.getTitle());
        List<PagesCustomRelationResultDto> resultDtos = results.getResult().stream().map(item -> {
            PagesCustomRelationResultDto resultDto = new PagesCustomRelationResultDto();
            // Document items carry only the document id. Other items get a ref (web id, else UUID)
            // and a type (variant, else type).
            if (item.getDocumentId() != null) {
                resultDto.setDocumentId(item.getDocumentId());
            } else {
                resultDto.setRef(Optional.ofNullable(item.getWebId()).orElse(item.getUuid()));
                resultDto.setType(Optional.ofNullable(item.getVariant()).orElse(item.getType()));
            }
            // A switch on a String throws NullPointerException if the result type is null. For
            // "MODEL" with item type "Process", the icon is "icon:model/Process". Unknown types
            // get no icon.
            switch (results.getResultType()) {
                case "MODEL" -> resultDto.setIcon("icon:model/" + item.getType());
                case "SYMBOL" -> resultDto.setIcon("icon:symbol/" + item.getVariant());
                case "DOCUMENT" -> resultDto.setIcon(item.getIcon());
                default -> {

                }
            }
            // Set only when present, so items without an owning model keep the DTO's default.
            if (item.getOwningModelUUID() != null) {
                resultDto.setOwningModelRef(item.getOwningModelUUID());
            }
            resultDto.setPrefix(item.getPrefix());
            resultDto.setTitle(item.getTitle());
            resultDto.setRawTitle(item.getRawTitle());
            return resultDto;
        }).toList();
        dto.setResults(resultDtos);
        return dto;
    }

    /**
     * Matrix and language UUIDs must be non-null. The result is cached in the config, keyed by the
     * full parameter record.
     */
    public MtbMatrixResultDto executeMatrix(MtbLiveConfigDto.Id configId, UUID matrixUUID,
                                   UUID languageUUID, UUID filterOnModel,
                                   boolean showDocumentPrefix,
                                   boolean showModelPrefix,
                                   boolean showObjectPrefix) {
        Objects.requireNonNull(matrixUUID);
        Objects.requireNonNull(languageUUID);
        LiveCacheBean.CachedLiveConfig config = liveCache.getLiveConfig(configId);
        // Reads the same cached config a second time to get the layout flags for the parameters.
        PagesLayoutDto layout = liveCache.getLiveConfig(configId).getLayout();
        boolean lockedRevisions = layout.getContentDto().isWithLockedRevisions();
        boolean includeInitialRevisions = layout.getContentDto().isIncludeInitialModelRevisions();
        ReadRunnerBean.MatrixExecuteParams matrixParams = new ReadRunnerBean.MatrixExecuteParams(matrixUUID, config.getRepositoryUUID(),
                config.getModelContextId(), languageUUID, lockedRevisions, includeInitialRevisions, filterOnModel,
                showDocumentPrefix, showModelPrefix, showObjectPrefix);
        // The prefix flags are part of matrixParams, so each combination is cached with its own
        // titles.
        return config.getMatrix(matrixParams).orElseGet(() -> {
            MtbMatrixResultDto newMatrix = readRunner.executeMatrix(matrixParams);
            if (newMatrix == null) {
                // A null result is returned without caching, so the next call queries the backend
                // again.
                return null;
            }
            // Null colour lists are replaced by empty lists before caching, so cached matrices
            // never carry null colours.
            newMatrix.setXColors(newMatrix.getXColors() == null ? List.of() : newMatrix.getXColors());
            newMatrix.setYColors(newMatrix.getYColors() == null ? List.of() : newMatrix.getYColors());
            // Prefixes are merged into the titles before the matrix is stored, so the cached copy
            // already holds its final titles.
            updatePrefixes(newMatrix, showDocumentPrefix, showModelPrefix, showObjectPrefix);
            config.addMatrix(matrixParams, newMatrix);
            return newMatrix;
        });
    }

    /**
     * Collects only ids missing from the query result, plus every model reachable from menu items.
     * The caller unions them with the query ids.
     */
    private Set<Long> getExtraModelIds(final long workspaceID, Set<Long> modelIDs, PagesLayoutDto layout) {
        Set<Long> foundModelIDs = new HashSet<>();
        PagesContentDto content = layout.getContentDto();
        //fetch models that are required but are not part of the profile definition
        long startModelIDFromLayout = layout.getStartModelId();
        // Zero means no start model; a model already found by the query is not fetched again.
        if (startModelIDFromLayout != 0L && !modelIDs.contains(startModelIDFromLayout)) {
            // getNonContextModel returns an Optional; an empty result adds nothing.
            readRunner.getNonContextModel(workspaceID,
                            layout.getStartModelId(),
                            content.isWithLockedRevisions()).map(MtbLiveModelDto::getId)
                    .ifPresent(foundModelIDs::add);
        }
        // Model menu items are fetched even when the model is already in modelIDs; the caller's
        // set absorbs duplicates. These items must carry a model UUID, because toString on null
        // throws.
        for (PagesMenuDto menu : layout.getMenus()) {
            menu.getAllMenuItemsRecursively().forEach(menuItem -> {
                Object settings = menuItem.getSettings();
                if (settings instanceof PagesModelMenuItemSettingsDto modelSettings) {
                    //fetch models that are referenced from model menu items
                    readRunner.getNonContextModel(workspaceID,
                                    modelSettings.getModelUuid().toString(),
                                    content.isWithLockedRevisions()).map(MtbLiveModelDto::getId)
                            .ifPresent(foundModelIDs::add);

                } else if (settings instanceof PagesObjectMenuItemSettingsDto objectSettings) {
                    // The owning model UUID string is preferred, then the web id. An
                    // IllegalArgumentException from the web id getter counts as no owning model,
                    // and the item is skipped.
                    String owningModelId = Optional.ofNullable(objectSettings.getOwningModelUUID())
                            .orElseGet(() -> {
                                try {
                                    return objectSettings.getOwningModelWebId();
                                } catch (IllegalArgumentException ex) {
                                    return null;
                                }
                            });
                    if (owningModelId != null) {
                        //fetch owning models of objects referenced from object menu items
                        readRunner.getNonContextModel(workspaceID,
                                        owningModelId,
                                        content.isWithLockedRevisions()).map(MtbLiveModelDto::getId)
                                .ifPresent(foundModelIDs::add);
                    }
                }
            });
        }
        return foundModelIDs;
    }

    public byte[] getPNGIcon(MtbLiveConfigDto.Id configId, String iconName, int size) {
        return iconBean.getPNGIcon(configId, iconName, size);
    }

    /**
     * Null header lists count as empty, and X and Y headers are handled alike. Object headers
     * (SYMBOL) follow showObjectPrefix. Headers of other types keep their prefix untouched,
     * because updateTitle is not called for them.
     */
    private void updatePrefixes(MtbMatrixResultDto resultDto, boolean showDocumentPrefix, boolean showModelPrefix, boolean showObjectPrefix) {
        if (resultDto == null) {
            return;
        }
        List<List<MtbMatrixHeaderDto>> xList = Optional.ofNullable(resultDto.getXList()).orElse(Collections.emptyList());
        List<List<MtbMatrixHeaderDto>> yList = Optional.ofNullable(resultDto.getYList()).orElse(Collections.emptyList());
        Stream.concat(xList.stream(), yList.stream()).forEach(list -> list.forEach(headerDto -> {
            // Switching on a null enum throws NullPointerException, so each header must have a
            // type.
            switch (headerDto.getType()) {
                case DOCUMENT:
                    updateTitle(headerDto, showDocumentPrefix);
                    break;
                case MODEL:
                    updateTitle(headerDto, showModelPrefix);
                    break;
                case SYMBOL:
                    updateTitle(headerDto, showObjectPrefix);
                    break;
                default:
                    break;
            }
        }));
    }

    /**
     * With the flag set and a non-blank prefix, prefix "1.2" and title "Sales" give "1.2 Sales".
     * The prefix is cleared in every case, so a second call cannot prefix the title twice.
     */
    private void updateTitle(MtbMatrixHeaderDto headerDto, boolean showPrefix) {
        if (showPrefix) {
            headerDto.setTitle(headerDto.getPrefix() != null && !headerDto.getPrefix().isBlank()
                    ? (headerDto.getPrefix() + " " + headerDto.getTitle())
                    : headerDto.getTitle());
        }
        headerDto.setPrefix(null);
    }
}
