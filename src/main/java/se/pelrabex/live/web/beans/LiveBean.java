/*
 * Loads a live configuration's publish profile, a zip archive whose layout.json, translations.json
 * and favicon.ico entries are read here, and turns it into a cached context of layout,
 * translations, images, model tree and repository data. refreshLiveContext drives the process: it
 * reads config and profile, validates the layout, updates the model context, assigns layouts,
 * builds the cached entry and either rebuilds the search index or returns the scope needed to
 * rebuild it. A loading status is kept per live id throughout, so readers of the cache can tell
 * loading, refreshing, done and error apart. The tree and document methods then serve requests
 * from that cached entry.
 */
package se.pelrabex.live.web.beans;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ejb.Singleton;
import jakarta.ejb.TransactionAttribute;
import jakarta.ejb.TransactionAttributeType;
import jakarta.inject.Inject;
import jakarta.ws.rs.NotFoundException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import se.pelrabex.live.web.dto.pages.PagesTranslationsDto;
import se.pelrabex.live.web.dto.pages.layout.PagesFieldDto;
import se.pelrabex.live.web.dto.pages.layout.PagesFieldType;
import se.pelrabex.live.web.dto.pages.layout.PagesLanguageDto;
import se.pelrabex.live.web.dto.pages.layout.PagesLayoutDto;
import se.pelrabex.live.web.dto.pages.layout.PagesPanelDto;
import se.pelrabex.live.web.dto.pages.layout.fieldsettings.PagesModelTreeFieldSettingsDto;
import se.pelrabex.live.web.dto.pages.live.PagesTreeBaseDto;
import se.pelrabex.live.web.dto.pages.live.PagesTreeModelNodeDto;
import se.pelrabex.live.web.dto.pages.live.PagesTreePathDto;
import se.pelrabex.live.web.pages.CustomLayoutSelector;
import se.pelrabex.live.web.pages.LayoutUpdater;
import se.pelrabex.live.web.pages.LayoutUtils;
import se.pelrabex.live.web.pages.LinkResolver;
import se.pelrabex.live.web.pages.LogoImageExtractor;
import se.pelrabex.mt.backend.dto.MtbModelContextDto;
import se.pelrabex.mt.backend.dto.documents.MtbDocumentDto;
import se.pelrabex.mt.backend.dto.documents.MtbResolveDocumentDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveConfigDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveIndexScope;
import se.pelrabex.mt.backend.dto.live.MtbLiveLanguageDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveModelDto;
import se.pelrabex.mt.backend.dto.live.MtbLivePublishProfileDto;

/**
 * As an EJB singleton with the default container-managed concurrency, one instance exists and its
 * business methods run under a write lock, so a refresh and a tree request never run at the same
 * time on this bean.
 */
@Singleton
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class LiveBean {

    private static final Logger LOG = Logger.getLogger(LiveBean.class.getName());

    /**
     * Source of configs, profiles, models, breakdowns, parents and repository data; every lookup
     * in this bean goes through it.
     */
    @Inject
    private ReadRunnerBean readRunner;
    @Inject
    private PagesBean pagesBean;
    /**
     * Holds one cached entry and one loading status per live id; refreshLiveContext writes both
     * and the tree methods read the entry.
     */
    @Inject
    private LiveCacheBean cache;

    /**
     * Returns the index scope for a later rebuild, or null either when the index was rebuilt here
     * or when the profile is unusable; an exception sets the error status and is rethrown.
     */
    public MtbLiveIndexScope refreshLiveContext(MtbLiveConfigDto.Id liveId,
            boolean triggerImmediateSearchIndexRebuild) {
        // REFRESHING tells callers an earlier entry still exists and can be served, LOADING that
        // nothing is cached yet.
        cache.setContextLoadingStatus(liveId, cache.isCached(liveId)
                ? LiveCacheBean.LoadingStatus.REFRESHING
                : LiveCacheBean.LoadingStatus.LOADING);
        try {
            var liveConfig = readRunner.getConfig(liveId);
            var profile = readRunner.getProfile(liveConfig.getProfile());
            var layout = getLayout(profile);

            // An invalid layout ends the refresh before any model context is touched, leaving any
            // existing cache entry in place.
            if (!pagesBean.validateLayout(layout)) {
                LOG.log(Level.WARNING, "Skipping refreshing context for config id "
                        + liveConfig.getId() + " because the publish profile is not configured properly");

                cache.setContextLoadingStatus(liveId, LiveCacheBean.LoadingStatus.PUBLISH_PROFILE_ERROR);
                return null;
            }
            // The model ids named by the profile become the model context's contents, and the id
            // cache and languages below are read for that same context afterwards.
            Collection<Long> modelIDs = pagesBean
                    .readModelIdsFromProfile(liveConfig.getRepositoryUUID(), liveConfig.getWorkspaceId(), layout);

            readRunner.updateModelContext(liveConfig.getId(), modelIDs);

            var idCache = readRunner.getIdCache(liveConfig.getModelContext());

            var languages = readRunner.getLanguages(liveConfig.getModelContext());

            // The updater is given the id cache and languages, and the start model check only runs
            // once it has updated the layout.
            var layoutUpdater = new LayoutUpdater(readRunner, layout, liveConfig, idCache, languages);
            layoutUpdater.updateLayout(idCache);

            // A start model missing from the id cache is treated as a profile error, and nothing
            // is written to the cache.
            if (!idCache.containsModel(layout.getStartModelId())) {
                LOG.warning("No start model found with id=" + layout.getStartModelId()
                        + " for MtbLiveConfigDto.id=" + liveId);
                cache.setContextLoadingStatus(liveId, LiveCacheBean.LoadingStatus.PUBLISH_PROFILE_ERROR);
                return null;
            }

            var customLayoutSelector = new CustomLayoutSelector(layout, liveConfig.getRepositoryUUID(),
                    liveConfig.getModelContext());

            customLayoutSelector.assignLayouts(readRunner);

            // Maps language UUID to locale; Collectors.toMap throws IllegalStateException on a
            // duplicate UUID, which lands in the catch below and sets the error status.
            var localeMap = languages.stream().collect(Collectors.toMap(
                    MtbLiveLanguageDto::getUuid,
                    MtbLiveLanguageDto::getLocale));

            // Everything derived from the profile is computed here in one go, including the banner
            // at scales 1.0 and 2.0 and the preloaded top of the model tree, so requests later
            // read it without touching the profile again.
            var clc = new LiveCacheBean.CachedLiveConfig(
                    liveId,
                    liveConfig.getContextRoot(),
                    liveConfig.getModelContext(),
                    layout.getStartModelId(),
                    liveConfig.getRepositoryId(),
                    liveConfig.getRepositoryUUID(),
                    idCache,
                    layout,
                    localeMap,
                    customLayoutSelector,
                    readRunner.getColorScheme(liveConfig.getModelContext()),
                    readRunner.getDecorators(liveConfig.getModelContext()),
                    readRunner.getAttributeTypes(liveConfig.getModelContext()),
                    getIconForWebBrowser(profile),
                    getTranslations(profile, layout),
                    getBannerImage(profile, layout, 1.0f),
                    getBannerImage(profile, layout, 2.0f),
                    buildModelTree(liveConfig.getModelContext(), layout.getStartModelId(), layout),
                    readRunner.getExtensionScripts(liveConfig.getRepositoryId()),
                    readRunner.getExtensionResources(liveConfig.getRepositoryId()));

            // The entry is stored before the status becomes DONE, so a reader seeing DONE always
            // finds the new entry.
            cache.setLiveConfig(clc);
            cache.setContextLoadingStatus(liveId, LiveCacheBean.LoadingStatus.DONE);

            // The scope tells the search index which languages, prefixes, documents, lists and
            // matrix keys the layout uses.
            var indexScope = new MtbLiveIndexScope();
            indexScope.setLanguages(languages.stream().map(MtbLiveLanguageDto::getUuid).collect(Collectors.toSet()));
            var prefixSettings = layout.getAdvancedSettingsDto().getPrefixSettings();
            indexScope.setIncludeModelPrefix(prefixSettings.isShowModelPrefix());
            indexScope.setIncludeObjectPrefix(prefixSettings.isShowSymbolPrefix());
            indexScope.setIncludeDocumentPrefix(prefixSettings.isShowDocumentPrefix());
            indexScope.setIncludeModelDocuments(LayoutUtils.areModelDocumentsRequired(layout));
            indexScope.setIncludeObjectDocuments(LayoutUtils.areObjectDocumentsRequired(layout));
            indexScope.setDocumentUuidsUsedInMenus(LayoutUtils.getDocumentsUsedInMenu(layout));
            indexScope.setUsedListUuids(LayoutUtils.getSelectedLists(layout));
            indexScope.setUsedMatrixKeys(LayoutUtils.getSelectedMatrixKeys(layout));

            // With an immediate rebuild the scope is consumed here and null is returned, so a
            // caller only gets a scope when it must schedule the rebuild itself.
            if (triggerImmediateSearchIndexRebuild) {
                readRunner.rebuildSearchIndex(liveConfig.getModelContext(), indexScope);
                return null;
            } else {
                return indexScope;
            }
        } catch (Exception e) {
            // Any failure, including one from the loaders, marks the context as a profile error
            // before the exception is passed on.
            LOG.log(Level.SEVERE, "Error while refreshing live context", e);
            cache.setContextLoadingStatus(liveId, LiveCacheBean.LoadingStatus.PUBLISH_PROFILE_ERROR);
            throw e;
        }
    }

    /**
     * Loads one more level of the tree on demand; the refresh only preloads the roots' direct
     * children.
     */
    public List<PagesTreeModelNodeDto> getModelTreeChildren(MtbLiveConfigDto.Id liveId, UUID modelId) {
        var modelContext = cache.getLiveConfig(liveId).getModelContextId();
        var layout = cache.getLiveConfig(liveId).getLayout();

        // An unknown model yields NotFoundException, which JAX-RS turns into a 404 response.
        var model = readRunner.getModel(modelId, modelContext);
        if (model == null) {
            throw new NotFoundException("No model found with id=" + modelId);
        }

        List<PagesTreeModelNodeDto> children = loadTreeChildren(model, modelContext);

        addPrefixToTreeNodes(layout, children);

        return children;
    }

    /**
     * Returns the chain of model UUIDs from a tree root down to modelId, used to expand the tree
     * to that model; it is empty when no root is reachable.
     */
    public PagesTreePathDto getModelTreePath(MtbLiveConfigDto.Id liveId, UUID modelId) {
        var clc = cache.getLiveConfig(liveId);
        var modelContext = clc.getModelContextId();

        // True here forces all parentless models into the roots whatever the layout says, so a
        // path can still be found when the tree itself hides them.
        var rootModels = getRootModelsForTree(clc.getLayout(), modelContext, clc.getStartModelId(), true);

        List<UUID> treePath = treePath(rootModels.values(), modelId,
                id -> readRunner.getParents(id, modelContext));
        return new PagesTreePathDto(treePath);
    }

    /**
     * Children are the model's breakdowns, each wrapped as a tree node; titles are not prefixed
     * here.
     */
    private List<PagesTreeModelNodeDto> loadTreeChildren(MtbLiveModelDto model, MtbModelContextDto.Id modelContext) {
        return readRunner.getBreakdowns(model.getUuid(), modelContext)
                .stream()
                .map(PagesTreeModelNodeDto::new)
                .toList();
    }

    /**
     * Breadth-first search upwards through parents, so the first root reached gives a path with
     * the fewest hops. Example: parents of C are {B}, of B are {A}, A is a root; the queue holds
     * [C], then [C,B], and on reaching A the path [C,B,A] is reversed to [A,B,C].
     */
    private List<UUID> treePath(Collection<MtbLiveModelDto> rootModels, UUID target,
            Function<UUID, Collection<UUID>> fnParents) {
        // Null UUIDs are dropped so a null root can never match.
        Set<UUID> rootUuids = rootModels.stream()
                .map(MtbLiveModelDto::getUuid)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        // A target that is itself a root is a one-element path.
        if (rootUuids.contains(target)) {
            return List.of(target);
        }

        Queue<List<UUID>> queue = new LinkedList<>();
        queue.add(List.of(target));

        // Marking nodes as visited when they are queued keeps cycles and shared ancestors from
        // being expanded twice.
        Set<UUID> visited = new HashSet<>();
        visited.add(target);

        while (!queue.isEmpty()) {
            List<UUID> currentPath = queue.poll();
            UUID currentNode = currentPath.getLast();
            Collection<UUID> parents = fnParents.apply(currentNode);

            // A node without parents is a dead end that is not a root; the search continues with
            // other paths.
            if (parents == null || parents.isEmpty()) {
                continue;
            }

            for (UUID parent : parents) {
                if (parent == null || visited.contains(parent)) {
                    continue;
                }

                // Each queued path is its own copy, so extending one branch never changes another.
                List<UUID> nextPath = new ArrayList<>(currentPath);
                nextPath.add(parent);
                // Paths are built target-first, so the match is reversed to run from root to
                // target.
                if (rootUuids.contains(parent)) {
                    Collections.reverse(nextPath);
                    return nextPath;
                }
                visited.add(parent);
                queue.add(nextPath);
            }
        }

        // No parent chain reaches any root.
        return List.of();
    }

    /**
     * Wraps the parser's IOException unchecked; a missing layout.json already arrives as a
     * RuntimeException from the zip reader.
     */
    public PagesLayoutDto getLayout(MtbLivePublishProfileDto profile) {
        try {
            return parseLayout(profile.getProfileData());
        } catch (IOException ex) {
            throw new RuntimeException("Failed to parse profile data", ex);
        }
    }

    /**
     * Class names inside the JSON are rewritten before Jackson sees them, and unknown properties
     * are ignored rather than failing the parse.
     */
    private PagesLayoutDto parseLayout(byte[] data) throws IOException {
        String json = extractJsonEntry(data, "layout.json");

        ObjectMapper mapper = new ObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper.readValue(json, PagesLayoutDto.class);
    }

    /**
     * Any failure to read or parse the profile's translations, a missing entry included, falls
     * back to an empty set, which the defaults then fill completely.
     */
    private PagesTranslationsDto getTranslations(MtbLivePublishProfileDto profile, PagesLayoutDto layout) {
        PagesTranslationsDto translations;
        try {

            String json = extractStringEntry(profile.getProfileData(), "translations.json");

            ObjectMapper mapper = new ObjectMapper()
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            translations = mapper.readValue(json, PagesTranslationsDto.class);
        } catch (Exception e) {
            LOG.info("Failed to load translation. Using default translations. Reason : '" + e.getMessage() + "'.");
            translations = new PagesTranslationsDto();
        }
        // Keys the profile lacks are copied whole from the defaults, while keys it has keep their
        // own terms.
        var defaultTranslations = loadDefaultTranslations();

        for (String key : defaultTranslations.getTranslations().keySet()) {
            if (!translations.getTranslations().containsKey(key)) {
                translations.putTranslation(key, defaultTranslations.getTranslations().get(key).toMap());
            }
        }
        // Every key must now have a term for each language included in the layout, or an exception
        // is thrown.
        updateTranslations(translations, defaultTranslations, layout.getIncludedLanguages());
        return translations;
    }

    /**
     * Reads the classpath resource; a missing resource and a read error both end in a
     * RuntimeException, the latter without its cause.
     */
    public static PagesTranslationsDto loadDefaultTranslations() {
        final String DEFAULT_TRANSLATIONS_FILE = "/default-translations.json";

        try (var inputStream = LiveBean.class.getResourceAsStream(DEFAULT_TRANSLATIONS_FILE) ) {
            if (inputStream != null) {
                String json = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
                ObjectMapper mapper = new ObjectMapper()
                        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                return mapper.readValue(json, PagesTranslationsDto.class);
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to load default translations.");
        }
        // Reached only when getResourceAsStream returned null.
        throw new RuntimeException("Failed to load default translations.");
    }

    /**
     * Fills missing locales with the en_GB term. Example: a layout including a language whose
     * locale the key lacks gets the key's own en_GB text, or the default en_GB text if the
     * profile's entry has none.
     */
    private void updateTranslations(PagesTranslationsDto translations, PagesTranslationsDto defaultTranslations,
            Set<PagesLanguageDto> languages) {
        // Keys unknown to the defaults are left untouched, even if they miss some locales.
        translations.getTranslations().forEach((key, translation) -> {
            if (!defaultTranslations.getTranslations().containsKey(key)) {
                return;
            }
            languages.forEach(languageDto -> {
                if (!translation.toMap().containsKey(languageDto.getLocale())) {
                    String translated;
                    if (translation.toMap().containsKey(MtbLiveLocaleDto.en_GB)) {
                        translated = translation.get(MtbLiveLocaleDto.en_GB);
                    } else if (defaultTranslations.getTranslations().containsKey(key)
                            && defaultTranslations.getTranslations().get(key).toMap()
                            .containsKey(MtbLiveLocaleDto.en_GB)) {
                        translated = defaultTranslations.getTranslations().get(key)
                                .get(MtbLiveLocaleDto.en_GB);
                    } else {
                        // With no en_GB term in either source there is nothing to fall back on, so
                        // the whole translation load fails.
                        throw new RuntimeException("Failed to find en_GB term for translation key : " + key);
                    }

                    translation.put(languageDto.getLocale(), translated);
                }
            });
        });
    }

    /**
     * A profile without favicon.ico triggers the RuntimeException from extractBinaryEntry and
     * gives null, as does a read error; callers get null rather than an exception.
     */
    public byte[] getIconForWebBrowser(MtbLivePublishProfileDto profile) {
        try {
            return extractBinaryEntry(profile.getProfileData(), "favicon.ico");
        } catch (RuntimeException e) {
            // No icon in the profile.
            return null;
        } catch (IOException e) {
            LOG.info("Failed to load the icon for web browser.");
            return null;
        }
    }

    /**
     * For the "mt.documents" source each document's "mt.editableDocument" metadata gets its links
     * fixed for the request's language; other sources are passed through unchanged.
     */
    public List<MtbDocumentDto> resolveDocuments(LiveCacheBean.CachedLiveConfig config,
            MtbResolveDocumentDto dto, String sourceId) {

        if ("mt.documents".equals(sourceId)) {
            LinkResolver linkResolver = new LinkResolver(readRunner, config);
            MtbLiveLocaleDto locale = config.getLocale(dto.getLanguage());
            // peek mutates each document as the stream runs, so the returned list holds the same
            // documents with rewritten metadata.
            return readRunner.resolveDocuments(config.getRepositoryUUID(), dto, sourceId).stream().peek(doc -> {
                List<MtbDocumentDto.MetaData> metaData = doc.getMetadata();
                MtbDocumentDto.MetaData contentMetaData = metaData.stream()
                        .filter(m -> "mt.editableDocument".equals(m.id()))
                        .findFirst()
                        .orElse(null);
                if (contentMetaData != null) {
                    MtbDocumentDto.MetaData resolvedContentMetaData = new MtbDocumentDto.MetaData(
                            contentMetaData.columnType(),
                            contentMetaData.id(),
                            linkResolver.fixLinks(config.getRepositoryUUID(), contentMetaData.data(), locale));
                    // The rewritten entry is removed and re-added, so it ends up last in the
                    // metadata list rather than in its old position.
                    metaData.remove(contentMetaData);
                    metaData.add(resolvedContentMetaData);
                }
                doc.setMetadata(metaData);
            }).toList();
        } else {
            return readRunner.resolveDocuments(config.getRepositoryUUID(), dto, sourceId);
        }
    }

    /**
     * Used for the layout only; translations are read with extractStringEntry and so skip the
     * class renaming.
     */
    private String extractJsonEntry(byte[] zipData, String name) throws IOException {
        return renameJsonClasses(extractStringEntry(zipData, name));
    }

    private String extractStringEntry(byte[] zipData, String name) throws IOException {
        return new String(extractBinaryEntry(zipData, name), StandardCharsets.UTF_8);
    }

    /**
     * Scans entries in order and returns the first whose name matches exactly; a missing entry
     * raises RuntimeException, not IOException, which is why callers catch the two separately.
     */
    private byte[] extractBinaryEntry(byte[] zipData, String name) throws IOException {
        try (ZipInputStream zi = new ZipInputStream(new ByteArrayInputStream(zipData))) {
            for (ZipEntry e; (e = zi.getNextEntry()) != null;) {
                if (e.getName().equals(name)) {
                    // On a ZipInputStream readAllBytes stops at the end of the current entry, so
                    // only that entry's bytes are returned.
                    return zi.readAllBytes();
                }
            }
        }
        throw new RuntimeException("Could not find file '" + name + "' in profile data");
    }

    /**
     * The group is everything from the dot after the package up to the next double quote, so the
     * whole qualified name is one match.
     */
    private static final Pattern CLS_PATTERN = Pattern.compile("se.pelrabex.live.web.dto.pages(\\.[^\"]*)");

    /**
     * Example: "se.pelrabex.pages.dto.layout.PanelDto" becomes
     * "se.pelrabex.live.web.dto.pages.layout.PagesPanelDto". Names already starting with "Pages"
     * are left as they are. A match runs to the next double quote, so only names inside JSON
     * strings are rewritten correctly.
     */
    private static String renameJsonClasses(String json) {
        // Map the old "se.pelrabex.pages.dto" package to the current one:
        json = json.replace("se.pelrabex.pages.dto", "se.pelrabex.live.web.dto.pages");

        Matcher m = CLS_PATTERN.matcher(json);
        // find only checks that there is a match; replaceAll resets the matcher and rewrites every
        // match from the start.
        if (m.find()) {

            // Prefix simple class names with "Pages" where missing.
            Function<MatchResult, String> replacer = r -> {
                String fqn = r.group();
                int idx = fqn.lastIndexOf(".");
                if (idx > -1) {
                    String clsName = fqn.substring(idx + 1);
                    // Example: "se.pelrabex.live.web.dto.pages.layout.PagesPanelDto" is returned
                    // unchanged, while a trailing "PanelDto" becomes "PagesPanelDto".
                    return clsName.startsWith("Pages") ? r.group() : fqn.substring(0, idx + 1) + "Pages" + clsName;
                } else {
                    return r.group();
                }
            };

            return m.replaceAll(replacer);
        } else {
            return json;
        }
    }

    /**
     * The logo named in the menu design is read from the profile at the given scale.
     */
    private byte[] getBannerImage(MtbLivePublishProfileDto profile, PagesLayoutDto layout, float scale) {
        String logo = layout.getMenuDesignDto().getLogo();
        return LogoImageExtractor.getLogo(profile, logo, scale);
    }

    /**
     * Builds the roots plus one preloaded level of children per root; deeper levels are fetched
     * later through getModelTreeChildren.
     */
    private PagesTreeBaseDto buildModelTree(MtbModelContextDto.Id modelContext, long startModelId,
            PagesLayoutDto layout) {
        // False means parentless models are included only if some tree field in the layout asks
        // for them.
        var rootModels = getRootModelsForTree(layout, modelContext, startModelId, false);

        Map<UUID, List<PagesTreeModelNodeDto>> children = new HashMap<>();
        // Children are keyed by the root's UUID so the client can attach each list to its root.
        rootModels.values().forEach(model -> children.put(model.getUuid(), loadTreeChildren(model, modelContext)));

        PagesTreeBaseDto tree = new PagesTreeBaseDto();
        tree.setRoots(rootModels.values().stream().map(PagesTreeModelNodeDto::new).toList());
        tree.setChildren(children);
        addPrefixToTreeNodes(layout, tree.getRoots());
        // Roots and preloaded children are prefixed separately because they are different node
        // lists.
        addPrefixToTreeNodes(layout, tree.getChildren().values().stream().flatMap(List::stream).toList());

        return tree;
    }

    /**
     * Keyed by UUID, so the start model appears once even when it is also a parentless model.
     */
    private Map<UUID, MtbLiveModelDto> getRootModelsForTree(PagesLayoutDto layout,
            MtbModelContextDto.Id modelContext, long startModelId, boolean includeRootModelsForPath) {
        var rootModels = new HashMap<UUID, MtbLiveModelDto>();

        if (isShowTreeModelsWithoutParent(layout) || includeRootModelsForPath) {
            readRunner.getRootModels(modelContext)
                    .forEach(model -> rootModels.put(model.getUuid(), model));
        }

        // The start model is always a root, whatever the tree settings, and is added last so its
        // entry replaces any earlier one with the same UUID.
        var startModel = readRunner.getModel(startModelId, modelContext);
        rootModels.put(startModel.getUuid(), startModel);

        return rootModels;
    }

    /**
     * When model prefixes are shown, each title in every language gets the prefix in front, e.g.
     * prefix "A1" and title "Sales" give "A1 Sales"; null or blank prefixes are left alone.
     */
    private void addPrefixToTreeNodes(PagesLayoutDto layout, Collection<PagesTreeModelNodeDto> nodes) {
        if (layout.getAdvancedSettingsDto().getPrefixSettings().isShowModelPrefix()) {
            nodes.forEach(node -> {
                String prefix = node.getPrefix();
                if (prefix != null && !prefix.isBlank()) {
                    node.getTitles().replaceAll((key, value) -> prefix + " " + value);
                }
            });
        }
    }

    /**
     * True when any tree field used by any panel has model tree settings with
     * show-models-with-no-parent set; null panels are skipped.
     */
    private boolean isShowTreeModelsWithoutParent(PagesLayoutDto layout) {
        return layout.getPanels().getAllPanels().stream()
                .filter(Objects::nonNull)
                .flatMap(PagesPanelDto::getUsedFields)
                .filter(field -> field.getType() == PagesFieldType.TREE)
                .map(PagesFieldDto::getSettings)
                .filter(PagesModelTreeFieldSettingsDto.class::isInstance)
                .map(PagesModelTreeFieldSettingsDto.class::cast)
                .anyMatch(PagesModelTreeFieldSettingsDto::isShowModelsWithNoParent);
    }
}
