/*
 * Brings a stored page layout up to date with the repository before use, changing the layout
 * object in place. updateLayout drives the work in a fixed order: it re-resolves the start model,
 * drops menu items and fields whose list, model, object, matrix, attribute type or custom relation
 * no longer exists, reconciles included languages and the default locale, then rebuilds generated
 * titles for menu items, list submenus, layers and matrix fields. When locales become newly
 * included, their text is copied from an existing locale through updateLanguageContent.
 * New-versions and latest-changes items are refilled only when the layout needs that content. All
 * methods share the layout, the reader, the config and the id cache held in fields, and the
 * language list built in the constructor.
 */
package se.pelrabex.live.web.pages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import se.pelrabex.live.web.LiveIdCache;
import se.pelrabex.live.web.beans.ReadRunnerBean;
import se.pelrabex.live.web.dto.LangMapDto;
import se.pelrabex.live.web.dto.pages.layout.PagesContainerDto;
import se.pelrabex.live.web.dto.pages.layout.PagesFieldDto;
import se.pelrabex.live.web.dto.pages.layout.PagesFieldSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.PagesFieldType;
import se.pelrabex.live.web.dto.pages.layout.PagesFunctionButtonType;
import se.pelrabex.live.web.dto.pages.layout.PagesLanguageDto;
import se.pelrabex.live.web.dto.pages.layout.PagesLayerDto;
import se.pelrabex.live.web.dto.pages.layout.PagesLayoutDto;
import se.pelrabex.live.web.dto.pages.layout.PagesMenuDto;
import se.pelrabex.live.web.dto.pages.layout.PagesMenuItemDto;
import se.pelrabex.live.web.dto.pages.layout.PagesMenuItemType;
import se.pelrabex.live.web.dto.pages.layout.PagesRelationTypeDto;
import se.pelrabex.live.web.dto.pages.layout.PagesRequiredContent;
import se.pelrabex.live.web.dto.pages.layout.fieldsettings.PagesAttributeFieldSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.fieldsettings.PagesCustomRelationsFieldSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.fieldsettings.PagesDescriptionFieldSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.fieldsettings.PagesListFieldSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.fieldsettings.PagesMatrixFieldSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.fieldsettings.PagesPropertiesFieldSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.fieldsettings.PagesRelationsFieldSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.fieldsettings.PagesWorkflowFieldSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.menuitemsettings.PagesDocumentMenuItemSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.menuitemsettings.PagesLatestChangesMenuItemSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.menuitemsettings.PagesListMenuItemSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.menuitemsettings.PagesMatrixMenuItemSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.menuitemsettings.PagesModelMenuItemSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.menuitemsettings.PagesNewVersionsMenuItemSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.menuitemsettings.PagesObjectMenuItemSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.menuitemsettings.PagesSubMenuMenuItemSettingsDto;
import se.pelrabex.mt.backend.dto.documents.MtbDocumentDto;
import se.pelrabex.mt.backend.dto.documents.MtbDocumentIdDto;
import se.pelrabex.mt.backend.dto.documents.MtbResolveDocumentDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveConfigDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLanguageDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLayerDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveModelDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveObjectDto;
import se.pelrabex.mt.backend.dto.matrices.MtbMatrixOutputDto;
import se.pelrabex.mt.backend.dto.query.MtbExecuteQueryDto;
import se.pelrabex.mt.backend.dto.query.MtbListDto;
import se.pelrabex.mt.backend.dto.query.MtbQueryResultDto;

/**
 * Each instance wraps one layout. The constructor only copies the language set; all reading from
 * the repository happens when updateLayout runs.
 */
public class LayoutUpdater {
    private final Logger LOG = Logger.getLogger(LayoutUpdater.class.getName());
    /**
     * Every update method writes into this object instead of returning a new layout, so callers
     * see the changes through their own reference.
     */
    private final PagesLayoutDto layout;
    /**
     * Mutable list built in the constructor. loadAndUpdateLanguages sorts it and removes
     * duplicates, and setIncludedLanguagesAndUpdate rejects any language whose uuid is not in it.
     */
    private final List<PagesLanguageDto> allLanguages;
    private final ReadRunnerBean readRunner;
    private final MtbLiveConfigDto config;
    /**
     * Used by the menu item validator and when building object items from list results.
     * updateLayout reads attribute type and custom relation uuids from the cache passed to it
     * instead.
     */
    private final LiveIdCache idCache;

    /**
     * The languages are wrapped as PagesLanguageDto and collected into a new list, so the sorting
     * and removal done later act on this list and not on the caller's set.
     */
    public LayoutUpdater(ReadRunnerBean readRunner, PagesLayoutDto layout, MtbLiveConfigDto config, LiveIdCache idCache, Set<MtbLiveLanguageDto> languages) {
        this.layout = layout;
        this.readRunner = readRunner;
        this.config = config;
        this.allLanguages = languages.stream().map(PagesLanguageDto::new).collect(Collectors.toList());
        this.idCache = idCache;
    }

    /**
     * Sorts the repository languages by uuid and removes languages with a duplicate locale code, keeping the first
     * language with each locale code, then updates the included languages of the layout.
     */
    private void loadAndUpdateLanguages() {
        // Sorting first makes the duplicate removal deterministic. Of two languages sharing a
        // locale, the one with the smaller uuid is kept, whatever order the source set iterated
        // in.
        allLanguages.sort(Comparator.comparing(PagesLanguageDto::getUuid));
        Set<String> seenLanguageCodes = new HashSet<>();
        ListIterator<PagesLanguageDto> it = allLanguages.listIterator();
        while (it.hasNext()) {
            // Duplicates are judged by the locale's name, so two languages with the same locale
            // but different uuids count as one.
            String currentLanguageCode  = it.next().getLocale().name();
            // Set.add returns false for a code already seen, which marks this later language for
            // removal. Removal goes through the iterator so the loop stays valid.
            if (!seenLanguageCodes.add(currentLanguageCode)) {
                it.remove();
            }
        }
        updateLanguages(allLanguages);
    }
    

    /**
     * An empty included set means nothing was chosen yet, so every repository language is taken.
     * Otherwise only previously included languages that still exist are kept, matched by
     * PagesLanguageDto equality. Example: included {A, B} and repository {B, C} give {B}.
     */
    private void updateLanguages(Collection<PagesLanguageDto> allLanguagesInRepository) {
        Set<PagesLanguageDto> newLanguages = new HashSet<>();
        if (this.layout.getIncludedLanguages().isEmpty()) {
            newLanguages.addAll(allLanguagesInRepository);
        } else {
            Set<PagesLanguageDto> includedLanguages = this.layout.getIncludedLanguages();
            for (PagesLanguageDto language : allLanguagesInRepository) {
                if (includedLanguages.contains(language)) {
                    newLanguages.add(language);
                }
            }
        }
        // If none of the previously included languages still exist, all repository languages are
        // used. This keeps the included set non-empty unless the repository has no languages,
        // which findFirstIncludedLocale relies on.
        if (newLanguages.isEmpty()) {
            newLanguages.addAll(allLanguagesInRepository);
        }
        setIncludedLanguagesAndUpdate(newLanguages);
    }

    /**
     * Applies a new included set. It first rejects languages unknown to the repository, then works
     * out which locales are new, stores the set, repairs the default locale, and finally copies
     * text into the new locales.
     */
    private void setIncludedLanguagesAndUpdate(Set<PagesLanguageDto> newLanguages) {
        // The check is by uuid. Any language whose uuid is missing from allLanguages aborts with
        // IllegalArgumentException before the layout is changed.
        Set<UUID> languageUUIDs = this.allLanguages.stream().map(PagesLanguageDto::getUuid).collect(Collectors.toSet());
        newLanguages.stream().filter((l) -> !languageUUIDs.contains(l.getUuid())).findAny().ifPresent((l) -> {
            throw new IllegalArgumentException("Language " + l + " does not have an language in repository");
        });

        Set<MtbLiveLocaleDto> newlyAddedLocales;

        // When nothing was included before, every locale counts as new except en_GB and sv_SE,
        // which get no copied text. The set from toSet is mutable, which the two removals need.
        // Example: a new set {en_GB, sv_SE} leaves nothing to copy, so updateLanguageContent is
        // skipped.
        if (this.layout.getIncludedLanguages().isEmpty()) {
            newlyAddedLocales = newLanguages.stream().map(PagesLanguageDto::getLocale).collect(Collectors.toSet());
            newlyAddedLocales.remove(MtbLiveLocaleDto.en_GB);
            newlyAddedLocales.remove(MtbLiveLocaleDto.sv_SE);
        } else {
            final Set<PagesLanguageDto> includedLanguages = this.layout.getIncludedLanguages();
            // Otherwise a locale is new only if its language was not in the old included set.
            // Example: old {sv_SE} and new {sv_SE, en_GB} give {en_GB}.
            newlyAddedLocales = newLanguages.stream().filter((language) -> !includedLanguages.contains(language)).map(PagesLanguageDto::getLocale).collect(Collectors.toUnmodifiableSet());
        }

        // Must be stored before the two calls below, because both read the included languages from
        // the layout and not from newLanguages.
        this.layout.setIncludedLanguages(newLanguages);

        updateDefaultLocale();

        if (!newlyAddedLocales.isEmpty()) {
            updateLanguageContent(newlyAddedLocales);
        }

    }

    /**
     * Runs only when the default locale is not among the included locales. It prefers an included
     * locale with the same language ISO code, and otherwise takes the first locale from the
     * included set's iterator, whose order the set decides.
     */
    private void updateDefaultLocale() {
        if (!isDefaultLocaleIncluded()) {
            // orElse evaluates findFirstIncludedLocale even when a same-language match exists. The
            // included set must therefore be non-empty here, or iterator().next() throws
            // NoSuchElementException.
            MtbLiveLocaleDto fallbackLocale = findLocaleOfSameLanguageFromIncludedLanguages(this.layout.getDefaultLocale()).orElse(findFirstIncludedLocale());
            LOG.warning("Default locale " + this.layout.getDefaultLocale() + " is not one if the included languages. Randomly picking " + fallbackLocale);
            this.layout.setDefaultLocale(fallbackLocale);
        }

    }

    /**
     * Compares locales by reference identity against the layout's current default.
     */
    private boolean isDefaultLocaleIncluded() {
        return this.layout.getIncludedLanguages().stream().map(PagesLanguageDto::getLocale).anyMatch((languageLocale) -> languageLocale == this.layout.getDefaultLocale());
    }

    private Optional<MtbLiveLocaleDto> findLocaleOfSameLanguageFromIncludedLanguages(MtbLiveLocaleDto locale) {
        List<MtbLiveLocaleDto> existing = this.layout.getIncludedLanguages().stream().map(PagesLanguageDto::getLocale).toList();
        return findLocaleOfSameLanguage(locale, existing);
    }

    /**
     * Matches on the language ISO code alone, so two locales of one language in different regions
     * count as the same. With several matches, findAny decides which one is returned, and an empty
     * collection gives an empty Optional.
     */
    private Optional<MtbLiveLocaleDto> findLocaleOfSameLanguage(MtbLiveLocaleDto locale, Collection<MtbLiveLocaleDto> existing) {
        String languageCode = locale.getLanguageISOCode();
        return existing.stream().filter((l) -> languageCode.equals(l.getLanguageISOCode())).findAny();
    }

    private MtbLiveLocaleDto findFirstIncludedLocale() {
        // assuming always has at least 1 locale in the included langs
        return this.layout.getIncludedLanguages().iterator().next().getLocale();
    }

    /**
     * For each new locale, copies every translatable text from the locale mapped in
     * copyFromLanguage. This covers containers, tabs and fields in panels and popups, menu and
     * menu item titles, function buttons and object settings. Titles of menus, containers and
     * object settings flagged as default layout are left untouched; menu items are always copied.
     */
    private void updateLanguageContent(Set<MtbLiveLocaleDto> newlyAddedLanguages) {
        Map<MtbLiveLocaleDto, MtbLiveLocaleDto> copyFromLanguage = getExistingLanguageToCopyFrom(newlyAddedLanguages);
        LOG.info("New languages detected, will copy from existing: " + copyFromLanguage);

        // Panels may be missing, and single panel slots may be null, so both cases are skipped.
        if (this.layout.getPanels() != null) {
            this.layout.getPanels().getAllPanels()
                    .stream()
                    .filter(Objects::nonNull)
                    .forEach(panelDto -> Stream.concat(panelDto.getModelContainers().stream(), panelDto.getObjectContainers().stream()).forEach(containerDto -> this.updateLanguageContentInContainerDto(containerDto, newlyAddedLanguages, copyFromLanguage)));
        }

        this.layout.getMenus()
                .forEach((menuDto) -> {
                    if (!menuDto.isDefaultLayout()) {
                        newlyAddedLanguages.forEach((locale) -> menuDto.setTitle(locale, menuDto.getTitle(copyFromLanguage.get(locale))));
                    }
                    menuDto.getAllMenuItemsRecursively().forEach((menuItemDto) -> newlyAddedLanguages.forEach((locale) -> menuItemDto.setTitle(locale, menuItemDto.getTitle(copyFromLanguage.get(locale)))));
                });

        this.layout.getFunctionButtons().forEach((functionButtonDto) -> newlyAddedLanguages.forEach((locale) -> functionButtonDto.setTitle(locale, functionButtonDto.getTitle(copyFromLanguage.get(locale)))));

        this.layout.getModelAreaSettingsDto().getSettingsForObjects()
                .stream()
                .filter((settingsForObjects) -> !settingsForObjects.isDefaultLayout())
                .forEach((settingsForObjects) -> newlyAddedLanguages.forEach((locale) -> settingsForObjects.setTitle(locale, settingsForObjects.getTitle(copyFromLanguage.get(locale)))));

        this.layout.getModelAreaSettingsDto().getPopupSettings()
                .forEach((containerDto) -> this.updateLanguageContentInContainerDto(containerDto, newlyAddedLanguages, copyFromLanguage));
    }

    /**
     * Maps each new locale to a source locale. Sources are included locales that are not new
     * themselves. A source with the same language code wins; otherwise the default locale is used
     * if it is a source, else en_GB. Example: old {sv_SE}, new {en_GB}, default sv_SE; no source
     * shares en_GB's code, so en_GB maps to sv_SE.
     */
    private Map<MtbLiveLocaleDto, MtbLiveLocaleDto> getExistingLanguageToCopyFrom(Set<MtbLiveLocaleDto> newlyAddedLanguages) {
        Set<MtbLiveLocaleDto> languagesToPickFrom = new HashSet<>(this.layout.getIncludedLanguages().stream().map(PagesLanguageDto::getLocale).toList());
        languagesToPickFrom.removeAll(newlyAddedLanguages);
        // With no sources left, the default cannot be a source either, so every new locale is
        // mapped to en_GB.
        if (languagesToPickFrom.isEmpty()) {
            LOG.warning("Trying to find language to copy from, but all old languages seems to be removed.");
        }

        MtbLiveLocaleDto def = this.layout.getDefaultLocale();
        if (!languagesToPickFrom.contains(def)) {
            // fall back to en_GB when the default locale can't be copied from
            def = MtbLiveLocaleDto.en_GB;
        }

        Map<MtbLiveLocaleDto, MtbLiveLocaleDto> map = new HashMap<>();

        for (MtbLiveLocaleDto newlyAdded : newlyAddedLanguages) {
            map.put(newlyAdded, findLocaleOfSameLanguage(newlyAdded, languagesToPickFrom).orElse(def));
        }

        return map;
    }

    /**
     * Copies tab titles and field headings into each new locale, plus the type-specific labels of
     * properties, relations and workflow fields. Every value is read from the source locale that
     * copyFromLanguage gives for that locale.
     */
    private void updateLanguageContentInContainerDto(PagesContainerDto containerDto, Set<MtbLiveLocaleDto> newlyAddedLanguages, Map<MtbLiveLocaleDto, MtbLiveLocaleDto> copyFromLanguage) {
        if (!containerDto.isDefaultLayout()) {
            newlyAddedLanguages.forEach((locale) -> containerDto.setTitle(locale, containerDto.getTitle(copyFromLanguage.get(locale))));
        }
        containerDto.getTabs().forEach((tabDto) -> {
            newlyAddedLanguages.forEach((locale) -> tabDto.setTitle(locale, tabDto.getTitle(copyFromLanguage.get(locale))));
            tabDto.getFields().forEach((pagesFieldDto) -> {
                newlyAddedLanguages.forEach((locale) -> pagesFieldDto.setHeading(locale, pagesFieldDto.getHeading(copyFromLanguage.get(locale))));
                // The settings are cast by field type. A field of this type must carry the
                // matching settings class, or the cast throws ClassCastException.
                if (pagesFieldDto.getType().equals(PagesFieldType.PROPERTIES)) {
                    PagesPropertiesFieldSettingsDto settingsDto = (PagesPropertiesFieldSettingsDto)pagesFieldDto.getSettings();
                    newlyAddedLanguages.forEach((locale) -> {
                        settingsDto.setLabelGroup(locale, settingsDto.getLabelGroup(copyFromLanguage.get(locale)));
                        settingsDto.setLabelCreated(locale, settingsDto.getLabelCreated(copyFromLanguage.get(locale)));
                        settingsDto.setLabelLastModified(locale, settingsDto.getLabelLastModified(copyFromLanguage.get(locale)));
                        settingsDto.setLabelLastModifiedBy(locale, settingsDto.getLabelLastModifiedBy(copyFromLanguage.get(locale)));
                    });
                }
                if (pagesFieldDto.getType().equals(PagesFieldType.RELATIONS)) {
                    PagesRelationsFieldSettingsDto settingsDto = (PagesRelationsFieldSettingsDto)pagesFieldDto.getSettings();
                    // Each relation type in the field carries its own forward and reverse labels,
                    // so both are copied per relation.
                    settingsDto.getRelations().forEach((relationDto) -> {
                        newlyAddedLanguages.forEach((locale) -> {
                            relationDto.setLabelForward(locale, relationDto.getLabelForward(copyFromLanguage.get(locale)));
                            relationDto.setLabelReverse(locale, relationDto.getLabelReverse(copyFromLanguage.get(locale)));
                        });
                    });
                }
                if (pagesFieldDto.getType().equals(PagesFieldType.WORKFLOW)) {
                    PagesWorkflowFieldSettingsDto settingsDto = (PagesWorkflowFieldSettingsDto)pagesFieldDto.getSettings();
                    newlyAddedLanguages.forEach((locale) -> {
                        settingsDto.setLabelVersion(locale, settingsDto.getLabelVersion(copyFromLanguage.get(locale)));
                        settingsDto.setLabelApprovedDate(locale, settingsDto.getLabelApprovedDate(copyFromLanguage.get(locale)));
                        settingsDto.setLabelApprovedBy(locale, settingsDto.getLabelApprovedBy(copyFromLanguage.get(locale)));
                        settingsDto.setLabelApprovalMessage(locale, settingsDto.getLabelApprovalMessage(copyFromLanguage.get(locale)));
                        settingsDto.setLabelMaintainers(locale, settingsDto.getLabelMaintainers(copyFromLanguage.get(locale)));
                        settingsDto.setLabelReviewers(locale, settingsDto.getLabelReviewers(copyFromLanguage.get(locale)));
                        settingsDto.setLabelApprovers(locale, settingsDto.getLabelApprovers(copyFromLanguage.get(locale)));
                    });
                }

            });
        });
    }

    /**
     * The order of steps matters. Invalid menu items and fields are removed before languages are
     * reconciled, and languages are settled before titles are rebuilt, because titles are built
     * only for the included languages.
     */
    public void updateLayout(LiveIdCache idCache) {
        // Refreshes the start model's web id from its id. If the model is not found, the stored
        // web id is kept.
        this.readRunner.getNonContextModel(this.config.getWorkspaceId(), this.layout.getStartModelId(), this.layout.getContentDto().isWithLockedRevisions()).map(MtbLiveModelDto::getWebId).ifPresent(this.layout::setStartModelWebId);
        // If the stored id no longer names a known model, the model is looked up again by its web
        // id to restore the id. This way the start model survives an id change as long as its web
        // id still resolves.
        if (!idCache.containsModel(this.layout.getStartModelId()) && this.layout.getStartModelWebId() != null) {
            this.readRunner.getNonContextModel(this.config.getWorkspaceId(), this.layout.getStartModelWebId(), this.layout.getContentDto().isWithLockedRevisions()).map(MtbLiveModelDto::getId).ifPresent(this.layout::setStartModelId);
        }

        // Computed from the layout as loaded, before any pruning or title changes.
        Set<PagesRequiredContent> requiredContent = LayoutUtils.getRequiredContent(this.layout);

        // Lists and matrices are fetched once and then shared by validation, title updates and
        // list submenus.
        List<MtbListDto> lists = readRunner.getLists(this.config.getRepositoryUUID());
        List<MtbMatrixOutputDto> matrices = readRunner.getMatrices(this.config.getRepositoryUUID());

        final List<UUID> attributeTypeUuids = idCache.getAttributeTypesUUIDs();
        final List<UUID> customRelations = idCache.getCustomRelationUUIDs();

        removeInvalidMenuItems(lists, matrices);
        removeInvalidFields(attributeTypeUuids, lists, customRelations, matrices);
        loadAndUpdateLanguages();
        updateMenuItemTitles(lists, matrices, this.layout.getIncludedLanguages());
        updateListMenuItems(lists, this.layout.getIncludedLanguages());
        // Layers and the language function button use the repository's languages for the model
        // context, not the layout's included set.
        Set<MtbLiveLanguageDto> allLanguagesInRepository = this.readRunner.getLanguages(this.config.getModelContext());
        pruneFunctionButtons(allLanguagesInRepository);
        updateLayers(this.readRunner.getLayers(this.config.getModelContext()), allLanguagesInRepository);
        updateMatrixInfoFieldTitles(matrices);

        if (requiredContent.contains(PagesRequiredContent.NEW_VERSIONS)) {
            this.fillNewVersions();
        }
        if (requiredContent.contains(PagesRequiredContent.LATEST_CHANGES)) {
            this.fillLatestChanges();
        }

        // Last of all, each relations field keeps only the relation types marked as selected.
        this.getUsedFieldSettings(PagesRelationsFieldSettingsDto.class).forEach(relationsFieldSettingsDto -> relationsFieldSettingsDto.setRelations(relationsFieldSettingsDto.getRelations().stream().filter(PagesRelationTypeDto::isSelected).collect(Collectors.toList())));
    }

    /**
     * Returns the settings of the given class for fields that LayoutUtils reports as used. Fields
     * for which getSettings(cls) gives an empty Optional are skipped.
     */
    private <T extends PagesFieldSettingsDto> Stream<T> getUsedFieldSettings(Class<T> cls) {
        return LayoutUtils.getUsedFields(this.layout)
                .map((field) -> field.getSettings(cls))
                .filter(Optional::isPresent)
                .map(Optional::get);
    }

    private void removeInvalidMenuItems(List<MtbListDto> lists, List<MtbMatrixOutputDto> matrices) {
        // A new validator is built for each menu; each one captures the already fetched lists and
        // matrices.
        this.layout.getMenus().forEach((menu) -> this.removeInvalidItems(menu, this.createMenuItemValidator(lists, matrices)));
    }

    /**
     * Works on a copy of the top-level items, and setMenuItems then replaces the menu's list.
     * Submenu items are never tested themselves: their settings prune their own children with the
     * same predicate, so an emptied submenu stays.
     */
    public void removeInvalidItems(PagesMenuDto menu, Predicate<PagesMenuItemDto> predicate) {
        List<PagesMenuItemDto> menuItems = new ArrayList<>(menu.getMenuItems());
        ListIterator<PagesMenuItemDto> it = menuItems.listIterator();

        while(it.hasNext()) {
            PagesMenuItemDto menuItem = it.next();
            menuItem.getSettings(PagesSubMenuMenuItemSettingsDto.class).ifPresentOrElse((settings) -> settings.removeInvalidItems(predicate), () -> testAndRemove(menuItem, predicate, it));
        }

        menu.setMenuItems(menuItems);
    }

    /**
     * Removes through the iterator so the loop in removeInvalidItems can go on. Removing from the
     * list directly would make the next iterator call throw ConcurrentModificationException.
     */
    private static void testAndRemove(PagesMenuItemDto menuItem, Predicate<PagesMenuItemDto> predicate, ListIterator<PagesMenuItemDto> it) {
        if (!predicate.test(menuItem)) {
            it.remove();
        }
    }

    /**
     * An item is valid when its target still exists: a list by uuid among the fetched lists, a
     * model in the id cache, an object whose owning model the cache knows, or a matrix by key.
     * Every other type passes.
     */
    private Predicate<PagesMenuItemDto> createMenuItemValidator(List<MtbListDto> lists, List<MtbMatrixOutputDto> matrices) {
        return menuItemDto -> {
            switch (menuItemDto.getType()) {
                case LIST:
                    PagesListMenuItemSettingsDto listMenuItemSettingsDto = menuItemDto.getSettings();
                    return  lists.stream().anyMatch(listDto -> listMenuItemSettingsDto.getListUuid().equals(listDto.getUuid()));
                case MODEL:
                    PagesModelMenuItemSettingsDto modelMenuItemSettingsDto = menuItemDto.getSettings();
                    return  idCache.containsModel(modelMenuItemSettingsDto.getModelUuid());
                case OBJECT:
                    PagesObjectMenuItemSettingsDto objectMenuItemSettingsDto = menuItemDto.getSettings();
                    return  idCache.getOwningModelId(objectMenuItemSettingsDto.getObjectId()) != null;
                case MATRIX:
                    PagesMatrixMenuItemSettingsDto matrixMenuItemSettingsDto = menuItemDto.getSettings();
                    return isKnownMatrix(matrixMenuItemSettingsDto.getMatrixKey(), matrices);
                default:
                    return true;
            }
        };
    }

    /**
     * Removes failing fields from the tabs of model and object containers in each non-null panel.
     * Popup containers are added when popups are shown, once per panel. If there are no panels at
     * all, popup fields are not checked.
     */
    public void removeInvalidFields(List<UUID> attributeTypeUuids, List<MtbListDto> lists, List<UUID> customRelations,
                                    List<MtbMatrixOutputDto> matrices) {
        Predicate<PagesFieldDto> fieldValidator = this.createFieldValidator(attributeTypeUuids, lists, customRelations, matrices);
        this.layout.getPanels().getAllPanels()
                .stream()
                .filter(Objects::nonNull)
                .forEach(panelDto -> Stream.of(panelDto.getModelContainers(), panelDto.getObjectContainers(), this.layout.getModelAreaSettingsDto().isShowPopup() ? this.layout.getModelAreaSettingsDto().getPopupSettings() : Collections.<PagesContainerDto>emptyList()).flatMap(Collection::stream).forEach((containerDto) -> containerDto.getTabs().forEach((tabDto) -> {
                    // Failing fields are collected first and removed afterwards, so the tab's
                    // field list is not changed while its stream runs.
                    List<PagesFieldDto> fieldsToBeRemoved = new ArrayList<>();
                    tabDto.getFields().stream().filter(Predicate.not(fieldValidator)).forEach(fieldsToBeRemoved::add);
                    tabDto.removeFields(fieldsToBeRemoved);
                })));
    }

    /**
     * Description and attribute fields need their uuid among the attribute type uuids, custom
     * relations fields need theirs among the custom relation uuids, list fields need a fetched
     * list, and matrix fields need a known matrix key. Every other type passes.
     */
    private Predicate<PagesFieldDto> createFieldValidator(List<UUID> attributeTypeUuids, List<MtbListDto> lists, List<UUID> customRelations, List<MtbMatrixOutputDto> matrices) {
        return fieldDto ->  {
            switch (fieldDto.getType()) {
                case DESCRIPTION:
                    PagesDescriptionFieldSettingsDto descriptionFieldSettingsDto = fieldDto.getSettings();
                    return attributeTypeUuids.stream().anyMatch(uuid -> descriptionFieldSettingsDto.getDescriptionUUID().equals(uuid));
                case CUSTOM_RELATIONS:
                    PagesCustomRelationsFieldSettingsDto customRelationsFieldSettingsDto = fieldDto.getSettings();
                    return customRelations.stream().anyMatch(uuid -> customRelationsFieldSettingsDto.getCustomRelationUUID().equals(uuid));
                case ATTRIBUTE:
                    PagesAttributeFieldSettingsDto attributeFieldSettingsDto = fieldDto.getSettings();
                    return attributeTypeUuids.stream().anyMatch(uuid -> attributeFieldSettingsDto.getAttributeUUID().equals(uuid));
                case LIST:
                    PagesListFieldSettingsDto listFieldSettingsDto = fieldDto.getSettings();
                    return !lists.isEmpty() && lists.stream().anyMatch(listDto -> listFieldSettingsDto.getListUUID().equals(listDto.getUuid()));
                case MATRIX:
                    PagesMatrixFieldSettingsDto matrixFieldSettingsDto = fieldDto.getSettings();
                    return isKnownMatrix(matrixFieldSettingsDto.getMatrixKey(), matrices);
                default:
                    return true;
            }
        };
    }

    /**
     * The matrix UUID is the part of the matrix key before the first ':'. It is compared as a
     * string, so a key that is no UUID simply matches no matrix.
     */
    private static boolean isKnownMatrix(String matrixKey, List<MtbMatrixOutputDto> matrices) {
        // A null key maps to null, which never equals a matrix uuid string, so an item or field
        // with no key counts as unknown.
        return matrices.stream().anyMatch(matrixDto -> Objects.equals(Optional.ofNullable(matrixKey).map((key) -> key.split(":")[0]).orElse(null), matrixDto.getUuid().toString()));
    }

    /**
     * Models for model items without a custom title are fetched in one batch and put into a uuid
     * map. The repository call is skipped when there are no such items.
     */
    private void updateMenuItemTitles(List<MtbListDto> lists, List<MtbMatrixOutputDto> matrices, Set<PagesLanguageDto> languages) {
        List<UUID> modelsInMenu = this.layout.getAllMenuItemsRecursively()
                .filter((menu) -> !menu.isUseCustomTitle())
                .filter((menu) -> menu.getType() == PagesMenuItemType.MODEL)
                .map((menu) -> menu.getSettings(PagesModelMenuItemSettingsDto.class))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .map(PagesModelMenuItemSettingsDto::getModelUuid)
                .toList();

        // Collectors.toMap throws IllegalStateException if the batch returns two models with the
        // same uuid.
        Map<UUID, MtbLiveModelDto> modelCache = modelsInMenu.isEmpty() ? Map.of() : this.readRunner.getModels(modelsInMenu, this.config.getModelContext()).stream().collect(Collectors.toMap(MtbLiveModelDto::getUuid, Function.identity()));

        this.layout.getAllMenuItemsRecursively().forEach((menu) -> this.updateMenuItemTitles(menu, lists, matrices, modelCache, languages));
    }

    /**
     * Rewrites titles from current data unless the item uses a custom title. List titles are keyed
     * by language uuid, model and object titles by locale, and matrices go through
     * getMatrixTitles. Items whose target is not found keep their old titles.
     */
    private void updateMenuItemTitles(PagesMenuItemDto menuItemDto, List<MtbListDto> lists, List<MtbMatrixOutputDto> matrices, Map<UUID, MtbLiveModelDto> modelCache, Set<PagesLanguageDto> includedLanguages) {
        if (!menuItemDto.isUseCustomTitle()) {
            switch (menuItemDto.getType()) {
                case LIST:
                    menuItemDto.getSettings(PagesListMenuItemSettingsDto.class)
                            .flatMap((listMenuItemSettingsDto) -> lists.stream().filter((publishedList) -> publishedList.getUuid().equals(listMenuItemSettingsDto.getListUuid())).findAny())
                            .ifPresent((list) -> menuItemDto.setTitles(LangMapDto.fromMap(includedLanguages.stream().collect(Collectors.toMap(PagesLanguageDto::getLocale, (language) -> list.getTitles().get(language.getUuid().toString()).getTitle().orElse(""))))));
                    break;
                case MODEL:
                    menuItemDto.getSettings(PagesModelMenuItemSettingsDto.class)
                            .ifPresent((modelMenuItemSettingsDto) -> {
                                MtbLiveModelDto model = modelCache.get(modelMenuItemSettingsDto.getModelUuid());
                                if (model != null) {
                                    menuItemDto.setTitles(LangMapDto.fromMap(includedLanguages.stream().collect(Collectors.toMap(PagesLanguageDto::getLocale, (language) -> model.getTitles().get(language.getLocale())))));
                                    menuItemDto.setPrefix(model.getPrefix());
                                }

                            });
                    break;
                case OBJECT:
                    menuItemDto.getSettings(PagesObjectMenuItemSettingsDto.class)
                            .ifPresent((objectMenuItemSettingsDto) -> {
                                // Objects are read one call per item, unlike models, which come
                                // from the batch map.
                                MtbLiveObjectDto object = this.readRunner.getObject(this.config.getModelContext(), objectMenuItemSettingsDto.getObjectId());
                                if (object != null) {
                                    menuItemDto.setTitles(LangMapDto.fromMap(includedLanguages.stream().collect(Collectors.toMap(PagesLanguageDto::getLocale, (language) -> object.getTitles().get(language.getLocale())))));
                                    menuItemDto.setPrefix(object.getPrefix());
                                }

                            });
                    break;
                case MATRIX:
                    menuItemDto.getSettings(PagesMatrixMenuItemSettingsDto.class)
                            .flatMap((matrixMenuItemSettingsDto) -> matrices.stream().filter((matrixDto) -> Objects.equals(matrixDto.getUuid(), Optional.ofNullable(matrixMenuItemSettingsDto.getMatrixKey()).map((key) -> key.split(":")[0]).map(UUID::fromString).orElse(null))).findAny())
                            .ifPresent((matrixDto) -> menuItemDto.setTitles(this.getMatrixTitles(matrixDto, includedLanguages)));
                default:
                    break;
            }
        }

    }

    /**
     * Matrix titles are keyed by language uuid. Each key is mapped to the locale of the included
     * language with that uuid, and titles of other languages are dropped. Example: titles {U1:
     * "Risks", U9: "X"} with included U1 as en_GB give {en_GB: "Risks"}.
     */
    private LangMapDto getMatrixTitles(MtbMatrixOutputDto matrix, Set<PagesLanguageDto> includedLanguages) {
        LangMapDto langMap = new LangMapDto();
        Map<UUID, MtbLiveLocaleDto> languages = includedLanguages.stream().collect(Collectors.toMap(PagesLanguageDto::getUuid, PagesLanguageDto::getLocale));
        Map<UUID, String> matrixTitles = matrix.getTitles();

        for (Map.Entry<UUID, String> titleEntry : matrixTitles.entrySet()) {
            MtbLiveLocaleDto locale = languages.get(titleEntry.getKey());
            if (locale != null) {
                langMap.put(locale, titleEntry.getValue());
            }
        }

        return langMap;
    }

    /**
     * List items marked to show as a submenu become SUB_MENU items whose children are built from
     * the list's query results. Items whose list is not found keep their LIST type and settings.
     */
    public void updateListMenuItems(List<MtbListDto> allLists, Set<PagesLanguageDto> includedLanguages) {
        List<PagesMenuItemDto> menuItemDtos = this.getMenuItems(PagesMenuItemType.LIST);
        List<MtbListDto> lists = new ArrayList<>();
        if (!menuItemDtos.isEmpty()) {
            lists.addAll(allLists);
        }

        menuItemDtos.forEach((menuItemDto) -> {
            PagesListMenuItemSettingsDto settingsDto = menuItemDto.getSettings();
            if (settingsDto.isShowAsSubMenu()) {
                Optional<MtbListDto> list = lists.stream().filter((mtbListDto) -> mtbListDto.getUuid().equals(settingsDto.getListUuid())).findAny();
                if (list.isPresent()) {
                    menuItemDto.setType(PagesMenuItemType.SUB_MENU);
                    // The new settings keep the filterOnActiveModel flag of the old list settings,
                    // and the same flag decides whether object children get context uuids.
                    PagesSubMenuMenuItemSettingsDto subMenuSettingsDto = new PagesSubMenuMenuItemSettingsDto(true, settingsDto.isFilterOnActiveModel(), this.getMenuItemsForList(list.get(), includedLanguages, settingsDto.isFilterOnActiveModel()));
                    menuItemDto.setSettings(subMenuSettingsDto);
                }
            }

        });
    }

    /**
     * Runs the list's query in the configured model context and turns the results into menu items:
     * model results become MODEL items, symbol results become OBJECT items and document results
     * become DOCUMENT items. A null result is logged and gives an empty list.
     */
    private List<PagesMenuItemDto> getMenuItemsForList(MtbListDto list, Set<PagesLanguageDto> includedLanguages, boolean filterOnActiveModel) {
        List<PagesMenuItemDto> items = new ArrayList<>();
        MtbExecuteQueryDto query = new MtbExecuteQueryDto(list.getQueryXml(), null, false);
        query.setModelContext(this.config.getModelContext());
        MtbQueryResultDto result = this.readRunner.executeQuery(this.config.getRepositoryUUID(), query, true);
        if (result == null) {
            LOG.severe("Couldn't get list results.");
        } else if (result.getIds() != null && !result.getIds().isEmpty() && list.getResultType() != MtbListDto.ResultType.DOCUMENT) {
            for(int rowIndex = 0; rowIndex < result.getIds().size(); ++rowIndex) {
                PagesMenuItemDto item;
                PagesModelMenuItemSettingsDto modelMenuItemSettings;
                PagesObjectMenuItemSettingsDto objectMenuItemSettings;
                switch (list.getResultType()) {
                    case MODEL:
                        // Each id costs one model or object read. Ids that no longer resolve are
                        // skipped, so the list can be shorter than the result.
                        MtbLiveModelDto model = this.readRunner.getModel(result.getIds().get(rowIndex), this.config.getModelContext());
                        if (model != null) {
                            item = new PagesMenuItemDto();
                            item.setType(PagesMenuItemType.MODEL);
                            item.setTitles(LangMapDto.fromMap(includedLanguages.stream().collect(Collectors.toMap(PagesLanguageDto::getLocale, (language) -> model.getTitles().get(language.getLocale())))));
                            item.setPrefix(model.getPrefix());
                            modelMenuItemSettings = new PagesModelMenuItemSettingsDto(model.getUuid());
                            item.setSettings(modelMenuItemSettings);
                            items.add(item);
                        }
                        break;
                    case SYMBOL:
                        long objectId = result.getIds().get(rowIndex);
                        MtbLiveObjectDto object = this.readRunner.getObject(this.config.getModelContext(), objectId);
                        if (object != null) {
                            item = new PagesMenuItemDto();
                            item.setType(PagesMenuItemType.OBJECT);
                            item.setTitles(LangMapDto.fromMap(includedLanguages.stream().collect(Collectors.toMap(PagesLanguageDto::getLocale, (language) -> object.getTitles().get(language.getLocale())))));
                            item.setPrefix(object.getPrefix());
                            objectMenuItemSettings = new PagesObjectMenuItemSettingsDto();
                            objectMenuItemSettings.setObjectId(objectId);
                            objectMenuItemSettings.setObjectRef(object.getWebId());
                            // Derived through the id cache: object id to owning model id to model
                            // uuid. It is null when either lookup gives null.
                            objectMenuItemSettings.setOwningModelUUID(Optional.ofNullable(this.idCache.getOwningModelId(objectId)).map(this.idCache::getModelUUID).map(UUID::toString).orElse(null));
                            objectMenuItemSettings.setOwningModelWebId(object.getOwningModelRef());
                            // With filterOnActiveModel, the query's contexts for this object are
                            // stored as model uuid strings. A missing or empty context list leaves
                            // ctx unset.
                            if(filterOnActiveModel && !result.getContexts().getOrDefault(objectId, List.of()).isEmpty()) {
                                objectMenuItemSettings.setCtx(result.getContexts().get(objectId).stream().map(this.idCache::getModelUUID).map(UUID::toString).toList());
                            }
                            item.setSettings(objectMenuItemSettings);
                            items.add(item);
                        }
                        break;
                    // Cannot be reached, because the branch above excludes document lists. Any
                    // result type not handled by a case throws RuntimeException.
                    case DOCUMENT:
                        break;
                    default:
                        throw new RuntimeException("Unknown list result type: " + list.getResultType());
                }
            }
        } else if (result.getDocumentIds() != null && !result.getDocumentIds().isEmpty() && list.getResultType() == MtbListDto.ResultType.DOCUMENT) {
            // Document ids are grouped by source, so each source is resolved with one request per
            // included language. Every response adds that language's title to the shared Document
            // for the id.
            final Map<String, List<String>> documentIdsBySource = result.getDocumentIds().stream().collect(Collectors.groupingBy(MtbDocumentIdDto::getSource, Collectors.mapping(MtbDocumentIdDto::getId, Collectors.toList())));
            final Map<MtbDocumentIdDto, Document> documents = new HashMap<>();
            documentIdsBySource.forEach((key, value) -> {
                MtbResolveDocumentDto resolveDocumentDto = new MtbResolveDocumentDto();
                // The same request object is reused, and only its language changes between calls.
                resolveDocumentDto.setDocumentKeys(value);
                this.layout.getIncludedLanguages().forEach(pagesLanguageDto -> {
                    resolveDocumentDto.setLanguage(pagesLanguageDto.getUuid());
                    this.readRunner.resolveDocuments(this.config.getRepositoryUUID(), resolveDocumentDto, key).forEach(resolvedDocument -> {
                        // The prefix is read once, when a document is first seen. Only the
                        // mt.documents source takes it, from its mt.prefix metadata; all other
                        // sources get an empty prefix.
                        Document document = documents.computeIfAbsent(resolvedDocument.getDocumentId(), (docId) -> {
                            String prefix = "";
                            if("mt.documents".equals(resolvedDocument.getDocumentId().getSource())) {
                                prefix = resolvedDocument.getMetadata().stream().filter(meta -> "mt.prefix".equals(meta.id())).findAny().map(MtbDocumentDto.MetaData::data).orElse("");
                            }
                            return new Document(resolvedDocument.getDocumentId(), new LangMapDto(), prefix);
                        });
                        document.titles.put(pagesLanguageDto.getLocale(), resolvedDocument.getTitle());
                    });
                });
            });
            // Items follow the order of the query result, not of the resolve responses. Ids that
            // resolved in no language are dropped, and the lookup relies on MtbDocumentIdDto
            // equality.
            for (MtbDocumentIdDto documentIdDto : result.getDocumentIds()) {
                final Document document = documents.get(documentIdDto);
                if(document != null) {
                    items.add(getPagesMenuItemDto(document));
                }
            }
        }

        return items;
    }

    /**
     * Builds a DOCUMENT item from a resolved document. The settings keep the document's source and
     * id.
     */
    private static PagesMenuItemDto getPagesMenuItemDto(Document document) {
        PagesMenuItemDto item = new PagesMenuItemDto();
        item.setType(PagesMenuItemType.DOCUMENT);
        item.setTitles(document.titles);
        item.setPrefix(document.prefix);
        PagesDocumentMenuItemSettingsDto documentMenuItemSettings = new PagesDocumentMenuItemSettingsDto();
        documentMenuItemSettings.setSource(document.id.getSource());
        documentMenuItemSettings.setId(document.id.getId());
        item.setSettings(documentMenuItemSettings);
        return item;
    }

    /**
     * Collects one document's titles while the resolve calls for each language return.
     */
    private record Document(MtbDocumentIdDto id, LangMapDto titles, String prefix) {}

    /**
     * Language buttons are removed when only one language is included and the layout is not in
     * edit mode, or when the repository has a single language. Because && binds tighter than ||, a
     * one-language repository removes them even in edit mode.
     */
    public void pruneFunctionButtons(Set<MtbLiveLanguageDto> allLanguagesInRepository) {
        if (this.layout.getIncludedLanguages().size() == 1 && !this.layout.isEdit() || allLanguagesInRepository.size() == 1) {
            this.layout.getFunctionButtons().removeIf((functionButtonDto) -> functionButtonDto.isType(PagesFunctionButtonType.LANGUAGE));
        }

    }

    /**
     * Keeps the stored layers that still exist and refreshes their titles, model type and icon,
     * then creates entries for current layers not yet stored. Stored layers missing from
     * currentLayers are dropped, and the result is keyed by layer id.
     */
    public void updateLayers(List<MtbLiveLayerDto> currentLayers, Set<MtbLiveLanguageDto> allLanguagesInRepository) {
        Map<Long, PagesLayerDto> updatedLayers = this.layout.getLayers().values().stream().filter((pagesLayer) ->
                currentLayers.stream().anyMatch((mtbLayer) -> {
                    // anyMatch stops at the first match, so a stored layer is refreshed at most
                    // once per pass.
                    if (pagesLayer.getId() == mtbLayer.getId()) {
                        updateLayerDto(pagesLayer, mtbLayer, allLanguagesInRepository);
                        return true;
                    } else {
                        return false;
                    }
                })
        ).collect(Collectors.toMap(PagesLayerDto::getId, (layerDto) -> layerDto));
        // computeIfAbsent builds a new layer only for ids that were not kept above.
        currentLayers.forEach((mtbLayer) -> updatedLayers.computeIfAbsent(mtbLayer.getId(), (id) -> pagesLayerDtoFromMtbLayerDto(mtbLayer, allLanguagesInRepository)));
        this.layout.setLayers(updatedLayers);
    }

    /**
     * Visits matrix fields in the same containers as removeInvalidFields, with popups only when
     * they are shown, and refreshes their headings.
     */
    private void updateMatrixInfoFieldTitles(List<MtbMatrixOutputDto> matrices) {
        this.layout.getPanels().getAllPanels()
                .stream()
                .filter(Objects::nonNull)
                .forEach(panelDto -> Stream.of(panelDto.getModelContainers(), panelDto.getObjectContainers(), this.layout.getModelAreaSettingsDto().isShowPopup() ? this.layout.getModelAreaSettingsDto().getPopupSettings() : Collections.<PagesContainerDto>emptyList()).flatMap(Collection::stream)
                    .forEach(containerDto -> containerDto.getTabs()
                            .forEach(tabDto -> tabDto.getFields()
                                    .stream()
                                    .filter(pagesFieldDto -> PagesFieldType.MATRIX.equals(pagesFieldDto.getType()))
                                    .forEach(matrixField -> updateMatrixInfoFieldTitles(matrixField, matrices)))));
    }

    /**
     * Headings are replaced with the matrix titles for the included languages unless the field
     * uses a custom heading. Fields with no key, or with a matrix not in the list, keep their
     * headings.
     */
    private void updateMatrixInfoFieldTitles(PagesFieldDto matrixField, List<MtbMatrixOutputDto> matrices) {
        Optional<PagesMatrixFieldSettingsDto> settingsDto = matrixField.getSettings(PagesMatrixFieldSettingsDto.class);
        if (settingsDto.isPresent() && !settingsDto.get().isUseCustomHeading()) {
            Optional<UUID> matrixUUID = Optional.ofNullable(settingsDto.get().getMatrixKey()).map((key) -> key.split(":")[0]).map(UUID::fromString);
            if (matrixUUID.isPresent()) {
                Optional<MtbMatrixOutputDto> matrixDto = matrices.stream().filter((mtbMatrixDto) -> matrixUUID.get().equals(mtbMatrixDto.getUuid())).findAny();
                matrixDto.ifPresent((mtbMatrixDto) -> matrixField.setHeadings(this.getMatrixTitles(mtbMatrixDto, this.layout.getIncludedLanguages())));
            }
        }
    }

    /**
     * A new layer gets its id first, then the same title, model type and icon update as existing
     * layers.
     */
    private static PagesLayerDto pagesLayerDtoFromMtbLayerDto(MtbLiveLayerDto mtbLayerDto, Set<MtbLiveLanguageDto> allLanguagesInRepository) {
        PagesLayerDto pagesLayerDto = new PagesLayerDto();
        pagesLayerDto.setId(mtbLayerDto.getId());
        updateLayerDto(pagesLayerDto, mtbLayerDto, allLanguagesInRepository);
        return pagesLayerDto;
    }

    /**
     * Titles cover every repository locale. Background layers get the fixed text "Background" in
     * every language, while other layers take their title for each locale.
     */
    private static void updateLayerDto(PagesLayerDto pagesLayerDto, MtbLiveLayerDto mtbLayerDto, Set<MtbLiveLanguageDto> allLanguagesInRepository) {
        if(mtbLayerDto.isBackgroundLayer()) {
            pagesLayerDto.setTitles(LangMapDto.fromMap(allLanguagesInRepository.stream()
                    .map(MtbLiveLanguageDto::getLocale)
                    .collect(Collectors.toMap(language -> language, language -> "Background"))));
        } else {
            pagesLayerDto.setTitles(LangMapDto.fromMap(allLanguagesInRepository.stream()
                    .map(MtbLiveLanguageDto::getLocale)
                    .collect(Collectors.toMap(language -> language, language -> mtbLayerDto.getTitles().get(language)))));
        }
        pagesLayerDto.setModelType(mtbLayerDto.getModelType());
        pagesLayerDto.setIcon(mtbLayerDto.getIcon());
    }

    /**
     * Replaces each new-versions item's model list with the models the reader reports for its
     * numOfDays window, then adds prefixes when enabled. The list is cleared and refilled in
     * place.
     */
    private void fillNewVersions() {
        List<PagesMenuItemDto> newVersionsMenuItemDtos = this.getMenuItems(PagesMenuItemType.NEW_VERSIONS);
        if (newVersionsMenuItemDtos != null && !newVersionsMenuItemDtos.isEmpty()) {
            newVersionsMenuItemDtos.stream().map(PagesMenuItemDto::getSettings).forEach(settingsDto -> {
                if (settingsDto instanceof PagesNewVersionsMenuItemSettingsDto newVersionsSettings) {
                    newVersionsSettings.getModels().clear();
                    newVersionsSettings.getModels().addAll(this.readRunner.getNewVersions(this.config.getModelContext(), newVersionsSettings.getNumOfDays()));
                    addPrefixToModelEntries(newVersionsSettings.getModels());
                }

            });
        }
    }

    /**
     * Same as fillNewVersions, but each latest-changes item is refilled with numOfItems entries.
     */
    public void fillLatestChanges() {
        List<PagesMenuItemDto> latestChangesMenuItemDtos = this.getMenuItems(PagesMenuItemType.LATEST_CHANGES);
        if (latestChangesMenuItemDtos != null && !latestChangesMenuItemDtos.isEmpty()) {
            latestChangesMenuItemDtos.stream().map(PagesMenuItemDto::getSettings).forEach(settingsDto -> {
                if (settingsDto instanceof PagesLatestChangesMenuItemSettingsDto latestChangesSettings) {
                    latestChangesSettings.getModels().clear();
                    latestChangesSettings.getModels().addAll(this.readRunner.getLatestChanges(this.config.getModelContext(), latestChangesSettings.getNumOfItems()));
                    addPrefixToModelEntries(latestChangesSettings.getModels());
                }
            });
        }

    }

    /**
     * Collects the items of one type from all menus, including items nested in submenus.
     */
    private List<PagesMenuItemDto> getMenuItems(PagesMenuItemType type) {
        return this.layout.getMenus().stream().flatMap(PagesMenuDto::getAllMenuItemsRecursively).filter(menuItemDto -> menuItemDto.getType() == type).toList();
    }

    /**
     * When model prefixes are shown, every title of a model with a non-blank prefix becomes the
     * prefix, a space and the title. Example: prefix "P1" and title "Process" give "P1 Process".
     * The title maps of the fetched models are changed directly.
     */
    private void addPrefixToModelEntries(List<MtbLiveModelDto> models) {
        if (layout.getAdvancedSettingsDto().getPrefixSettings().isShowModelPrefix()) {
            models.forEach(model -> {
                String prefix = model.getPrefix();
                if(prefix != null && !prefix.isBlank()) {
                    model.getTitles().replaceAll((key, value) -> prefix + " " + value);
                }
            });
        }
    }


}
