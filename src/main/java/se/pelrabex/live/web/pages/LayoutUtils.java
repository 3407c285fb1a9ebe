/*
 * Static helpers that collect what a page layout uses: its fields and their typed settings, the
 * lists, matrix keys and documents it refers to, and the content it needs loaded. Fields come from
 * the panels, from the model-area popup only when showPopup is on, and from function buttons of
 * the accessibility-view type. The Set-returning methods build on the stream methods and on
 * recursive menu-item lookups, and their sets remove duplicates.
 */
package se.pelrabex.live.web.pages;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import se.pelrabex.live.web.dto.pages.layout.PagesContainerDto;
import se.pelrabex.live.web.dto.pages.layout.PagesFieldDto;
import se.pelrabex.live.web.dto.pages.layout.PagesFieldSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.PagesFollowLinks;
import se.pelrabex.live.web.dto.pages.layout.PagesFunctionButtonDto;
import se.pelrabex.live.web.dto.pages.layout.PagesFunctionButtonType;
import se.pelrabex.live.web.dto.pages.layout.PagesLayoutDto;
import se.pelrabex.live.web.dto.pages.layout.PagesLayoutType;
import se.pelrabex.live.web.dto.pages.layout.PagesMenuDto;
import se.pelrabex.live.web.dto.pages.layout.PagesRequiredContent;
import se.pelrabex.live.web.dto.pages.layout.fieldsettings.PagesDocumentsFieldSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.fieldsettings.PagesListFieldSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.fieldsettings.PagesMatrixFieldSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.functionButtonSettings.PagesAccessibilityViewSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.menuitemsettings.PagesDocumentMenuItemSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.menuitemsettings.PagesListMenuItemSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.menuitemsettings.PagesMatrixMenuItemSettingsDto;

public class LayoutUtils {

    /** Get a stream of the settingsDto of the specified type from all the used containers in the layout */
    public static <T extends PagesFieldSettingsDto> Stream<T> getUsedFieldSettings(PagesLayoutDto layout, Class<T> cls) {
        return getUsedFields(layout)
                .map(field -> field.getSettings(cls))
                .filter(Optional::isPresent)
                .map(Optional::get);
    }

    /**
     * Joins three field streams: panel fields when panels exist, popup container fields when the
     * popup is shown, and the fields of accessibility-view function buttons.
     */
    public static Stream<PagesFieldDto> getUsedFields(PagesLayoutDto layout) {
        Stream<PagesFieldDto> panelFields = layout.getPanels() != null ? layout.getPanels().getUsedFields() : Stream.<PagesFieldDto>empty();
        Stream<PagesFieldDto> modelAreaPopupFields = layout.getModelAreaSettingsDto().isShowPopup()
            ?  layout.getModelAreaSettingsDto().getPopupSettings().stream().flatMap(PagesContainerDto::getUsedFields)
            : Stream.<PagesFieldDto>empty();
        Stream<PagesFieldDto> accessibilityViewFunctionFields = layout.getFunctionButtons().stream()
                .filter(functionButtonDto -> functionButtonDto.isType(PagesFunctionButtonType.ACCESSIBILITY_VIEW))
                .map(PagesFunctionButtonDto::getSettings)
                .map(functionButtonSettingsDto -> (PagesAccessibilityViewSettingsDto) functionButtonSettingsDto)
                .flatMap(PagesAccessibilityViewSettingsDto::getUsedFields);

        // flatMap with identity flattens the three streams into one, keeping their order.
        return Stream.<Stream<PagesFieldDto>>of(panelFields, modelAreaPopupFields, accessibilityViewFunctionFields)
                .flatMap(Function.identity());
    }

    /**
     * Unlike the two-argument version, this one leaves out function-button fields. MODEL reads
     * only the model fields of the panels, and OBJECT adds popup container fields when the popup
     * is shown.
     */
    public static <T extends PagesFieldSettingsDto> Stream<T> getUsedFieldSettings(PagesLayoutDto layout, Class<T> cls, PagesLayoutType type) {
        Stream<PagesFieldDto> usedFields = switch (type) {
            case MODEL -> layout.getPanels().getUsedModelFields();
            case OBJECT -> Stream.concat(
                layout.getPanels().getUsedObjectFields(),
                layout.getModelAreaSettingsDto().isShowPopup()
                    ? layout.getModelAreaSettingsDto().getPopupSettings().stream().flatMap(PagesContainerDto::getUsedFields)
                    : Stream.empty()
            );
        };
        return usedFields
            .map(field -> field.getSettings(cls))
            .filter(Optional::isPresent)
            .map(Optional::get);
    }

    /** Check if any field is using the Documents DataHandler */
    public static boolean areObjectDocumentsRequired(PagesLayoutDto layout) {
        // findAny stops at the first documents field found, so the rest of the stream is not
        // walked.
        return LayoutUtils.getUsedFieldSettings(layout, PagesDocumentsFieldSettingsDto.class, PagesLayoutType.OBJECT)
                .findAny().isPresent();
    }

    public static boolean areModelDocumentsRequired(PagesLayoutDto layout) {
        return LayoutUtils.getUsedFieldSettings(layout, PagesDocumentsFieldSettingsDto.class, PagesLayoutType.MODEL)
                .findAny().isPresent();
    }

    /** get UUIDS from all mt.documents menu items */
    public static Set<UUID> getDocumentsUsedInMenu(PagesLayoutDto layout) {
        // Uses a document UUID directly when one is set. Otherwise, for the source "mt.documents",
        // the id is parsed as a UUID, and ids that fail to parse become null and are filtered out.
        return layout.getAllMenuItemSettingsRecursively(PagesDocumentMenuItemSettingsDto.class)
                .map((PagesDocumentMenuItemSettingsDto settings) -> {
                    if (settings.getDocumentUuid() != null) {
                        return settings.getDocumentUuid();
                    } else if ("mt.documents".equals(settings.getSource()) && settings.getId() != null) {
                        try {
                            return UUID.fromString(settings.getId());
                        } catch (IllegalArgumentException e) {
                            return null;
                        }
                    }
                    return null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
    }

    /**
     * Joins the list UUIDs from menu items at any depth with those from list fields, which include
     * function-button fields; the set keeps each UUID once.
     */
    public static Set<UUID> getSelectedLists(PagesLayoutDto layout) {
        return Stream.concat(
            layout.getAllMenuItemSettingsRecursively(PagesListMenuItemSettingsDto.class)
                    .map(PagesListMenuItemSettingsDto::getListUuid),

            LayoutUtils.getUsedFieldSettings(layout, PagesListFieldSettingsDto.class)
                    .map(PagesListFieldSettingsDto::getListUUID))
                .collect(Collectors.toSet());
    }


    /**
     * Same pattern as getSelectedLists, but gathers matrix keys from menu items and matrix fields.
     */
    public static Set<String> getSelectedMatrixKeys(PagesLayoutDto layout) {
        return Stream.concat(
            layout.getAllMenuItemSettingsRecursively(PagesMatrixMenuItemSettingsDto.class)
                    .map(PagesMatrixMenuItemSettingsDto::getMatrixKey),

            LayoutUtils.getUsedFieldSettings(layout, PagesMatrixFieldSettingsDto.class)
                    .map(PagesMatrixFieldSettingsDto::getMatrixKey))
                .collect(Collectors.toSet());
    }

    /**
     * Joins the content needed by panels, menus, function buttons and the shown popup into one
     * set, so each item appears once however many parts ask for it.
     */
    public static Set<PagesRequiredContent> getRequiredContent(PagesLayoutDto layoutDto) {

        Stream<PagesRequiredContent> modelAreaPopupRequiredContent = layoutDto.getModelAreaSettingsDto().isShowPopup()
                ? layoutDto.getModelAreaSettingsDto().getPopupSettings().stream()
                    .flatMap(containerDto -> containerDto.getRequiredContent(PagesLayoutType.OBJECT))
                : Stream.empty();

        // anyMatch runs at once, and it adds OBJECT_DOCUMENTS a single time when any
        // settings-for-objects entry follows links by opening a document.
        Stream<PagesRequiredContent> objectsFollowDocuments = layoutDto.getModelAreaSettingsDto()
                .getSettingsForObjects().stream()
                .anyMatch(settingsForObjects -> PagesFollowLinks.OPEN_DOCUMENT.equals(settingsForObjects.getFollowLinks()))
                ? Stream.of(PagesRequiredContent.OBJECT_DOCUMENTS)
                : Stream.empty();

        return Stream.<Stream<PagesRequiredContent>>of(
                    layoutDto.getPanels().getRequiredContent(),
                    layoutDto.getMenus().stream().flatMap(PagesMenuDto::getRequiredContent),
                    layoutDto.getFunctionButtons().stream().flatMap(PagesFunctionButtonDto::getRequiredContent),
                    modelAreaPopupRequiredContent,
                    objectsFollowDocuments)
                .flatMap(Function.identity())
                .collect(Collectors.toSet());
    }
}
