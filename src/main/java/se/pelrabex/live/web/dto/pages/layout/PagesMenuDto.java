/*
 * Holds an ordered list of menu items, with methods to add, remove and reorder them. Helpers walk
 * the items and, through submenu settings, the items nested under them. getRequiredContent builds
 * on that walk to collect the content each reached item needs.
 */
package se.pelrabex.live.web.dto.pages.layout;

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

import se.pelrabex.live.web.dto.pages.layout.menuitemsettings.PagesSubMenuMenuItemSettingsDto;

public class PagesMenuDto extends PagesCustomLayoutable {

  private static final Logger LOG = Logger.getLogger(PagesMenuDto.class.getName());

  private final List<PagesMenuItemDto> menuItems = new ArrayList<>();

  public PagesMenuDto() {
  }

  @JsonIgnore
  public Stream<PagesRequiredContent> getRequiredContent() {
    return getAllMenuItemsRecursively().flatMap(PagesMenuItemDto::getRequiredContent);
  }

  /**
   * Exposed as items in JSON through a read-only view, so any edit must go through the mutators
   * below.
   */
  @JsonProperty("items")
  public List<PagesMenuItemDto> getMenuItems() {

    return Collections.unmodifiableList(menuItems);
  }

  public void setMenuItems(final List<PagesMenuItemDto> newItems) {
    menuItems.clear();
    menuItems.addAll(newItems);
  }

  public void addMenuItem(PagesMenuItemDto menuItemDto) {
    menuItems.add(Objects.requireNonNull(menuItemDto));
  }

  /**
   * PagesMenuItemDto does not override equals, so removal matches by identity. Every occurrence of
   * each instance passed in is dropped, while removeMenuItem drops only the first.
   */
  public void removeMenuItems(List<PagesMenuItemDto> invalidMenuItems) {
    menuItems.removeAll(invalidMenuItems);
  }

  public void removeMenuItem(PagesMenuItemDto menuItemDto) {
    menuItems.remove(menuItemDto);
  }

  /**
   * Out-of-range indices are ignored without error, and toIndex may equal the size. Example: for
   * [A, B, C] with fromIndex 0 and toIndex 3, removing A gives [B, C], then inserting at min(3, 2)
   * = 2 gives [B, C, A].
   */
  public void reorderMenuItem(int fromIndex, int toIndex) {
    if (fromIndex > -1 && fromIndex < menuItems.size() &&
        toIndex > -1 && toIndex <= menuItems.size()) {
      PagesMenuItemDto menuItem = menuItems.get(fromIndex);
      menuItems.remove(menuItem);
      // the list is one shorter after the removal, so an index at the old end appends
      menuItems.add(Math.min(toIndex, menuItems.size()), menuItem);
    }
  }

  @JsonIgnore
  public Stream<PagesMenuItemDto> getAllMenuItemsRecursively() {
    return getAllMenuItemsRecursively(menuItems);
  }

  /**
   * ListIterator.remove drops the element the iterator last returned, so menuItem must be that
   * element. It is removed when the predicate fails.
   */
  private static void testAndRemove(PagesMenuItemDto menuItem, Predicate<PagesMenuItemDto> predicate,
      ListIterator<PagesMenuItemDto> it) {
    if (!predicate.test(menuItem)) {
      it.remove();
    }
  }

  /**
   * Lazily emits each item. When an item's settings are a PagesSubMenuMenuItemSettingsDto, the
   * items that settings object returns follow it directly, giving item, its sub-items, then the
   * next item.
   */
  public static Stream<PagesMenuItemDto> getAllMenuItemsRecursively(Collection<PagesMenuItemDto> menuItems) {
    return menuItems.stream()
        .flatMap(menuItemDto -> menuItemDto.getSettings(PagesSubMenuMenuItemSettingsDto.class)
            .map(settingsDto -> Stream.concat(Stream.of(menuItemDto), settingsDto.getMenuItemsRecursively()))
            .orElse(Stream.of(menuItemDto))
        );
  }
}
