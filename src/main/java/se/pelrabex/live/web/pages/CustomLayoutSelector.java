/*
 * Works out which custom layout id applies to each model or object for each layout source: the
 * left, right and bottom panels, the menu, the model area and the popup. The constructor builds a
 * default selection for models and one for objects from the containers marked as default.
 * assignLayouts then runs the saved query of every non-default container through the
 * ReadRunnerBean and records, per returned id, the first container that matched for each source.
 * The lookup methods lay that per-id selection over the default, so a matched source wins and the
 * default fills every other source. When the layout has no panels, both the defaults and the query
 * matches stay empty.
 */
package se.pelrabex.live.web.pages;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.logging.Logger;

import se.pelrabex.live.web.beans.ReadRunnerBean;
import se.pelrabex.live.web.dto.pages.layout.PagesCustomLayoutable;
import se.pelrabex.live.web.dto.pages.layout.PagesLayoutDto;
import se.pelrabex.live.web.dto.pages.layout.PagesLayoutType;
import se.pelrabex.live.web.dto.pages.layout.PagesPanelDto;
import se.pelrabex.live.web.dto.pages.layout.PagesPanelsDto;
import se.pelrabex.live.web.dto.pages.layout.PagesSettingsForObjects;
import se.pelrabex.mt.backend.dto.MtbModelContextDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveFullModelDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveModelObjectDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveSelectedLayoutDto;
import se.pelrabex.mt.backend.dto.query.MtbExecuteQueryDto;

/**
 * The two matched maps are filled only by assignLayouts, so before that call every lookup returns
 * the default selection.
 */
public class CustomLayoutSelector {

    private static final Logger LOG = Logger.getLogger(CustomLayoutSelector.class.getName());
    private final PagesLayoutDto layout;
    /**
     * Built once in the constructor and then only read; merge copies into a new SelectedLayout, so
     * lookups never change these defaults.
     */
    private final SelectedLayout defaultObjectLayout;
    private final SelectedLayout defaultModelLayout;

    /**
     * Keyed by the ids returned from the container queries; each value holds at most one layout id
     * per source.
     */
    private final Map<Long, SelectedLayout> matchedObjectLayouts = new HashMap<>();
    private final Map<Long, SelectedLayout> matchedModelLayouts = new HashMap<>();

    private final UUID repoUUID;
    private final MtbModelContextDto.Id modelContextId;

    /**
     * Construction fails with a RuntimeException when a source offers containers but none of them
     * is marked as default.
     */
    @SuppressFBWarnings("CT_CONSTRUCTOR_THROW")
    public CustomLayoutSelector(PagesLayoutDto layout, UUID repoUUID, MtbModelContextDto.Id modelContextId) {
        this.repoUUID = repoUUID;
        this.modelContextId = modelContextId;

        // layout must be assigned before the two createDefaultLayout calls below, because both
        // read it.
        this.layout = layout;
        this.defaultObjectLayout = createDefaultLayout(PagesLayoutType.OBJECT);
        this.defaultModelLayout = createDefaultLayout(PagesLayoutType.MODEL);
    }

    /**
     * putAll replaces whole entries per id, so a second call overwrites earlier matches for the
     * same ids rather than merging source by source.
     */
    public void assignLayouts(ReadRunnerBean readRunnerBean) {
        matchedObjectLayouts.putAll(executeLayoutQueries(readRunnerBean, PagesLayoutType.OBJECT));
        matchedModelLayouts.putAll(executeLayoutQueries(readRunnerBean, PagesLayoutType.MODEL));
    }

    public MtbLiveSelectedLayoutDto getLayout(MtbLiveFullModelDto model) {

        // Prioritize MODEL selection over DEFAULT layout
        SelectedLayout modelLayout = matchedModelLayouts.get(model.getId());
        // Example: a matched selection {LEFT:7} merged over the default {LEFT:1, RIGHT:2} gives
        // {LEFT:7, RIGHT:2}.
        SelectedLayout effectiveLayout = modelLayout != null
                ? modelLayout.merge(defaultModelLayout)
                : defaultModelLayout;

        return effectiveLayout.getSelectedLayout();
    }

    public MtbLiveSelectedLayoutDto getLayout(MtbLiveModelObjectDto object) {

        // Prioritize OBJECT selection over DEFAULT layout
        SelectedLayout objectLayout = matchedObjectLayouts.get(object.getId());
        SelectedLayout effectiveLayout = objectLayout != null
                ? objectLayout.merge(defaultObjectLayout)
                : defaultObjectLayout;

        return effectiveLayout.getSelectedLayout();
    }

    public Optional<PagesSettingsForObjects> getSettingsForObject(MtbLiveModelObjectDto object) {
        // Prioritize OBJECT selection over DEFAULT layout
        SelectedLayout objectLayout = matchedObjectLayouts.get(object.getId());
        SelectedLayout effectiveLayout = objectLayout != null
                ? objectLayout.merge(defaultObjectLayout)
                : defaultObjectLayout;

        // Only object selections can hold MODEL_AREA, since getContainers returns model-area
        // containers only for OBJECT; the id found picks the matching entry in the model-area
        // settings.
        if (effectiveLayout.hasLayout(CustomLayoutableSource.MODEL_AREA)) {
            long layoutId = effectiveLayout.getLayoutId(CustomLayoutableSource.MODEL_AREA);
            return layout.getModelAreaSettingsDto().getSettingsForObjectsByLayoutId(layoutId);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Looks at each source in enum order and records the id of the container marked as default,
     * skipping sources that have no containers for this layout type.
     */
    private SelectedLayout createDefaultLayout(PagesLayoutType modelOrObject) {
        SelectedLayout defaultLayoutSelection = new SelectedLayout();
        PagesPanelsDto panelParent = layout.getPanels();
        if (panelParent == null) {
            return defaultLayoutSelection;
        }

        for (CustomLayoutableSource type : CustomLayoutableSource.values()) {
            // The wildcard list is copied into an ArrayList before it is checked for emptiness and
            // searched.
            List<? extends PagesCustomLayoutable> containers = new ArrayList<>(type.getContainers(layout, modelOrObject));
            if (!containers.isEmpty()) {
                PagesCustomLayoutable defaultCustomLayout = findDefaultCustomLayout(containers);
                // A source that has containers but no default among them is a configuration error,
                // and the exception stops construction.
                if (defaultCustomLayout == null) {
                    throw new RuntimeException("Could not find " + modelOrObject + " layout that is marked as default in " + type + " panel");
                }
                defaultLayoutSelection.setLayoutId(type, defaultCustomLayout.getLayoutId());
            }
        }
        return defaultLayoutSelection;
    }

    /**
     * Sources are handled in enum order and containers in list order, so for a given id and source
     * the earliest matching container wins. Example: LEFT containers A (layout 5) and B (layout 6)
     * both return object 42, so 42 gets LEFT 5 and B is ignored for it.
     */
    private Map<Long, SelectedLayout> executeLayoutQueries(ReadRunnerBean readRunnerBean, PagesLayoutType modelOrObjectQuery) {
        Map<Long, SelectedLayout> layouts = new HashMap<>();
        PagesPanelsDto panelParent = layout.getPanels();
        if (panelParent == null) {
            return Collections.emptyMap();
        }

        for (CustomLayoutableSource type : CustomLayoutableSource.values()) {
            List<? extends PagesCustomLayoutable> containers = new ArrayList<>(type.getContainers(layout, modelOrObjectQuery));
            for (PagesCustomLayoutable container : containers) {
                // Default containers are skipped here, because their layouts reach every id
                // through the merge in the lookup methods.
                if (!container.isDefaultLayout()) {
                    List<Long> modelOrObjectIDs = loadModelOrObjectIDsFromQuery(container.getSerializedQuery(), readRunnerBean, modelOrObjectQuery);
                    for (long modelOrObjectID : modelOrObjectIDs) {
                        // Only assign this layout to the object or model if no layout of this type was assigned before.
                        if (shouldApply(layouts, type, modelOrObjectID)) {
                            // Creates the selection only for an id that some query actually
                            // returned, so the map holds no empty entries.
                            SelectedLayout selectedLayout = layouts.computeIfAbsent(modelOrObjectID, key -> new SelectedLayout());
                            selectedLayout.setLayoutId(type, container.getLayoutId());
                        }
                    }
                }
            }
        }
        return layouts;
    }

    /**
     * Returns true when the id has no selection yet, or has one that lacks this source.
     */
    private static boolean shouldApply(Map<Long, SelectedLayout> layouts, CustomLayoutableSource type, long modelOrObjectID) {
        SelectedLayout possibleExistingLayout = layouts.get(modelOrObjectID);
        if (possibleExistingLayout == null) {
            return true;
        }

        // Return false if the layout already has a value for `type`.
        return !possibleExistingLayout.hasLayout(type);
    }

    /**
     * If several containers are marked as default, findAny returns one of them without promising
     * which.
     */
    private static PagesCustomLayoutable findDefaultCustomLayout(List<? extends PagesCustomLayoutable> customLayoutables) {
        return customLayoutables.stream()
                .filter(PagesCustomLayoutable::isDefaultLayout)
                .findAny().orElse(null);
    }

    /**
     * Runs the query with this selector's repository and model context and returns the ids of the
     * models or objects it matched.
     */
    private List<Long> loadModelOrObjectIDsFromQuery(String queryXml, ReadRunnerBean readRunnerBean, PagesLayoutType layoutType) {
        if (queryXml != null) {
            MtbExecuteQueryDto query = new MtbExecuteQueryDto(queryXml, null, false);
            query.setModelContext(modelContextId);
            return readRunnerBean.executeQuery(repoUUID, query, false).getIds();
        }
        return null;
    }

    /**
     * Maps each source to one layout id; a source missing from the map means no layout was chosen
     * for it.
     */
    private static class SelectedLayout {
        private final Map<CustomLayoutableSource, Long> layoutIds = new HashMap<>();

        public SelectedLayout() { }

        /**
         * merge uses this copy constructor, so neither the receiver nor the argument is changed.
         */
        public SelectedLayout(SelectedLayout source) {
            layoutIds.putAll(source.layoutIds);
        }

        /**
         * Callers must check hasLayout first; asking for an absent source throws instead of
         * returning a placeholder id.
         */
        public long getLayoutId(CustomLayoutableSource type) {
            if (!layoutIds.containsKey(type)) {
                throw new IllegalArgumentException("This SelectedLayout does not have a layout for " + type);
            }
            return layoutIds.get(type);
        }

        public void setLayoutId(CustomLayoutableSource type, long layoutId) {
            this.layoutIds.put(type, layoutId);
        }

        public boolean hasLayout(CustomLayoutableSource type) {
            return this.layoutIds.containsKey(type);
        }

        /**
         * Copies the chosen ids into the DTO for LEFT, RIGHT, BOTTOM, MENU and POPUP. MODEL_AREA
         * is left out here and is read only through getSettingsForObject.
         */
        public MtbLiveSelectedLayoutDto getSelectedLayout() {
            MtbLiveSelectedLayoutDto selectedLayout = new MtbLiveSelectedLayoutDto();

            for (CustomLayoutableSource type : CustomLayoutableSource.values()) {
                if (this.hasLayout(type) && !type.equals(CustomLayoutableSource.MODEL_AREA)) {
                    long layoutId = getLayoutId(type);
                    switch (type) {
                        case LEFT:
                            selectedLayout.setLeft(layoutId);
                            break;
                        case RIGHT:
                            selectedLayout.setRight(layoutId);
                            break;
                        case BOTTOM:
                            selectedLayout.setBottom(layoutId);
                            break;
                        case MENU:
                            selectedLayout.setMenu(layoutId);
                            break;
                        case MODEL_AREA:
                            throw new RuntimeException("Not yet implemented");
                        case POPUP:
                            selectedLayout.setPopup(layoutId);
                            break;
                    }
                }
            }
            return selectedLayout;
        }

        /**
         * Ids in this selection win; the other selection fills only the sources this one lacks,
         * and the result is a new object.
         */
        public SelectedLayout merge(SelectedLayout other) {
            SelectedLayout merged = new SelectedLayout(this);

            for (CustomLayoutableSource type : CustomLayoutableSource.values()) {
                if (!merged.hasLayout(type)) {
                    if (other.hasLayout(type)) {
                        merged.setLayoutId(type, other.getLayoutId(type));
                    }
                }
            }

            return merged;
        }

        @Override
        public String toString() {
            return "SelectedLayout{" + "layoutIds=" + layoutIds + '}';
        }
    }

    /**
     * The declaration order sets the order in which createDefaultLayout, executeLayoutQueries,
     * getSelectedLayout and merge visit the sources.
     */
    private enum CustomLayoutableSource {
        LEFT,
        RIGHT,
        BOTTOM,
        MENU,
        MODEL_AREA,
        POPUP;

        /**
         * Returns the containers a source offers for a layout type. MENU has containers only for
         * MODEL, MODEL_AREA and POPUP only for OBJECT, and the panels offer both; a missing panel
         * list or panel gives an empty list.
         */
        public List<? extends PagesCustomLayoutable> getContainers(PagesLayoutDto layout, PagesLayoutType type) {

            if (this == MENU) {

                if (type == PagesLayoutType.MODEL) {
                    List<? extends PagesCustomLayoutable> menuContainer = layout.getMenus();
                    return menuContainer != null ? menuContainer : Collections.emptyList();
                } else { // No PagesLayoutType OBJECT for menus
                    return Collections.emptyList();
                }

            } else if (this == CustomLayoutableSource.MODEL_AREA) {

                if (type == PagesLayoutType.OBJECT) {
                    return layout.getModelAreaSettingsDto().getSettingsForObjects();
                } else { // No PagesLayoutType MODEL for model_area_settings
                    return Collections.emptyList();
                }
            } else if (this == CustomLayoutableSource.POPUP) {
                if (type == PagesLayoutType.OBJECT) {
                    return layout.getModelAreaSettingsDto().getPopupSettings();
                } else {
                    return Collections.emptyList();
                }
            }

            // MENU, MODEL_AREA and POPUP all return above, so only the three panel sources get
            // this far.
            PagesPanelsDto panelsParent = layout.getPanels();
            if (panelsParent == null) {
                return Collections.emptyList();
            }
            switch (this) {
                case LEFT:
                    PagesPanelDto left = panelsParent.getLeftPanel();
                    if (left == null) {
                        return Collections.emptyList();
                    }
                    return (type == PagesLayoutType.MODEL ? left.getModelContainers() : left.getObjectContainers());
                case RIGHT:
                    PagesPanelDto right = panelsParent.getRightPanel();
                    if (right == null) {
                        return Collections.emptyList();
                    }
                    return (type == PagesLayoutType.MODEL ? right.getModelContainers() : right.getObjectContainers());
                case BOTTOM:
                    PagesPanelDto bottom = panelsParent.getBottomPanel();

                    if (bottom == null) {
                        return Collections.emptyList();
                    }
                    return (type == PagesLayoutType.MODEL ? bottom.getModelContainers() : bottom.getObjectContainers());
                default:
                    throw new IllegalStateException("Not yet implemented: " + this);
            }
        }
    }
}
