/*
 * Holds the child items of a submenu menu item, plus list and filter-on-active-model flags, and
 * works on the tree those items form. A child whose settings are themselves submenu settings is a
 * nested submenu, so both the recursive stream and the invalid-item pruning descend through it.
 * Because the getter returns a read-only view, edits go through the add, remove, replace and
 * reorder methods.
 */
package se.pelrabex.live.web.dto.pages.layout.menuitemsettings;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.stream.Stream;

import se.pelrabex.live.web.dto.pages.layout.PagesMenuItemDto;
import se.pelrabex.live.web.dto.pages.layout.PagesMenuItemSettingsDto;

public class PagesSubMenuMenuItemSettingsDto implements PagesMenuItemSettingsDto {

    private static final Logger LOG = Logger.getLogger(PagesSubMenuMenuItemSettingsDto.class.getName());

    private final List<PagesMenuItemDto> items = new ArrayList<>();
    private boolean list = false;
    private boolean filterOnActiveModel = false;

    public PagesSubMenuMenuItemSettingsDto() {
    }

    public PagesSubMenuMenuItemSettingsDto(boolean list, boolean filterOnActiveModel, List<PagesMenuItemDto> items) {
        this.list = list;
        this.filterOnActiveModel = filterOnActiveModel;
        this.items.addAll(items);
    }

    /**
     * Walks this submenu's own items and everything nested under them, in the order
     * getAllMenuItemsRecursively produces.
     */
    @JsonIgnore
    public Stream<PagesMenuItemDto> getMenuItemsRecursively() {
        return getAllMenuItemsRecursively(this.items);
    }

    @JsonProperty("items")
    public List<PagesMenuItemDto> getMenuItems() {
        return Collections.unmodifiableList(items);
    }

    public void setMenuItems(List<PagesMenuItemDto> newItems) {
        this.items.clear();
        this.items.addAll(newItems);
    }

    /**
     * A null item is rejected with NullPointerException.
     */
    public void addMenuItem(PagesMenuItemDto item) {
        this.items.add(Objects.requireNonNull(item));
    }

    /**
     * Removes the first element equal to the argument; removeMenuItems instead removes every
     * element equal to any entry in its list.
     */
    public void removeMenuItem(PagesMenuItemDto menuItemDto) {
        this.items.remove(menuItemDto);
    }

    public void removeMenuItems(List<PagesMenuItemDto> invalidMenuItems) {
        this.items.removeAll(invalidMenuItems);
    }

    public boolean isList() {
        return list;
    }

    public void setList(boolean list) {
        this.list = list;
    }

    public boolean isFilterOnActiveModel() {
        return filterOnActiveModel;
    }

    public void setFilterOnActiveModel(boolean filterOnActiveModel) {
        this.filterOnActiveModel = filterOnActiveModel;
    }

    /**
     * Items with submenu settings are never tested or removed themselves; the method recurses into
     * their children instead. Any other item is removed when the predicate returns false. Removal
     * goes through the list iterator so the ongoing iteration stays valid, which also means an
     * emptied nested submenu is kept.
     */
    public void removeInvalidItems(Predicate<PagesMenuItemDto> predicate) {
        var it = items.listIterator();
        while (it.hasNext()) {
            var menuItem = it.next();
            menuItem.getSettings(PagesSubMenuMenuItemSettingsDto.class).ifPresentOrElse(
                settings -> settings.removeInvalidItems(predicate),
                () -> testAndRemove(menuItem, predicate, it));
        }
    }

    private void testAndRemove(PagesMenuItemDto menuItem, Predicate<PagesMenuItemDto> predicate, ListIterator<PagesMenuItemDto> it) {
        if (!predicate.test(menuItem)) {
            it.remove();
        }
    }

    /**
     * Out-of-range indexes do nothing, and toIndex may equal size to move an item to the end.
     * Example with [A, B, C]: reorderMenuItem(0, 1) removes A to give [B, C], then inserts at 1
     * for [B, A, C]; reorderMenuItem(2, 0) gives [C, A, B].
     */
    public void reorderMenuItem(int fromIndex, int toIndex) {
        if (fromIndex > -1 && fromIndex < items.size() && toIndex > -1 && toIndex <= items.size()) {
            PagesMenuItemDto menuItem = items.get(fromIndex);
            items.remove(menuItem);
            // The list is one shorter after the removal, so an index at the old end appends
            items.add(Math.min(toIndex, items.size()), menuItem);
        }
    }

    /**
     * Each item is followed by all items beneath it, depth first, so [A, S{B, C}, D] streams as A,
     * S, B, C, D. Items without submenu settings contribute only themselves. The stream is lazy
     * and reads the lists only when consumed.
     */
    public static Stream<PagesMenuItemDto> getAllMenuItemsRecursively(Collection<PagesMenuItemDto> menuItems) {
        return menuItems.stream().flatMap(menuItemDto -> menuItemDto.getSettings(PagesSubMenuMenuItemSettingsDto.class)
            .map(settingsDto -> Stream.concat(Stream.of(menuItemDto), settingsDto.getMenuItemsRecursively()))
            .orElse(Stream.of(menuItemDto)));
    }
}
