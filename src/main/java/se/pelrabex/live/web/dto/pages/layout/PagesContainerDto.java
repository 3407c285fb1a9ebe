/*
 * Holds a layout as an ordered list of tabs, building on the type, priority, titles and query from
 * PagesCustomLayoutable. The static factories create containers with priority Integer.MAX_VALUE
 * and one tab that holds a single TITLE field. The default variants also add English and Swedish
 * titles. The query and field streams walk the tabs in list order and flatten what each tab
 * reports.
 */
package se.pelrabex.live.web.dto.pages.layout;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import se.pelrabex.live.web.dto.LangMapDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;

@JsonPropertyOrder({"filter","tabs"})
public class PagesContainerDto extends PagesCustomLayoutable {

    // The list is final and never exposed directly: getTabs gives a read-only view that still
    // reflects later changes, and setTabs copies elements into it.
    private final List<PagesTabDto> tabs = new ArrayList<>();

    // No serialized query is set, so isDefaultLayout() returns true for the container this
    // returns.
    public static PagesContainerDto newDefaultModelContainer() {
        var defModelContainer = new PagesContainerDto(PagesLayoutType.MODEL,
                Integer.MAX_VALUE);
        defModelContainer.setTitle(MtbLiveLocaleDto.en_GB, "Default for all models");
        defModelContainer.setTitle(MtbLiveLocaleDto.sv_SE, "Standard f\u00f6r alla modeller");
        defModelContainer.addTab(newModelTab());
        return defModelContainer;
    }
    public static PagesContainerDto newDefaultObjectContainer() {
        var defObjectContainer = new PagesContainerDto(PagesLayoutType.OBJECT,
                Integer.MAX_VALUE);
        defObjectContainer.setTitle(MtbLiveLocaleDto.en_GB, "Default for all objects");
        defObjectContainer.setTitle(MtbLiveLocaleDto.sv_SE, "Standard f\u00f6r alla objekt");
        defObjectContainer.addTab(newObjectTab());
        return defObjectContainer;
    }
    
    // Unlike newDefaultModelContainer, this sets no titles, so getTitle returns "" for every
    // locale.
    public static PagesContainerDto newModelContainer() {
        var modelContainer = new PagesContainerDto(PagesLayoutType.MODEL,
                Integer.MAX_VALUE);
        modelContainer.addTab(newModelTab());
        return modelContainer;
    }
    public static PagesContainerDto newObjectContainer() {
        var containerDto = new PagesContainerDto(PagesLayoutType.OBJECT,
                Integer.MAX_VALUE);
        containerDto.addTab(newObjectTab());
        return containerDto;
    }

    public PagesContainerDto() {
    }
    
    public PagesContainerDto(PagesLayoutType type, int priority) {
        super(type, priority);
    }
    
    // The stream reads the live tab list lazily, so the list must not change while the stream is
    // being consumed.
    @JsonIgnore
    public Stream<PagesRequiredContent> getRequiredContent(PagesLayoutType layoutType) {
        return tabs.stream().flatMap(tab -> tab.getRequiredContent(layoutType));
    }
    
    @JsonIgnore
    public Stream<PagesFieldDto> getUsedFields(){
        return tabs.stream().flatMap(PagesTabDto::getUsedFields);
    }

    public List<PagesTabDto> getTabs() {
        return Collections.unmodifiableList(tabs);
    }
    // The list is cleared before copying, so passing the view from getTabs() leaves the container
    // empty, and a null newTabs throws only after the existing tabs are gone.
    public void setTabs(List<PagesTabDto> newTabs) {
        tabs.clear();
        tabs.addAll(newTabs);
    }
    
    public Stream<PagesTabDto> tabs() {
        return tabs.stream();
    }
    
    public void addTab(PagesTabDto tabDto) {
        // requireNonNull throws NullPointerException on null, so this path never adds a null tab.
        tabs.add(Objects.requireNonNull(tabDto));
    }
    
    public void removeTab(PagesTabDto tabDto) {
        // Removes only the first tab equal to the argument; an absent tab leaves the list
        // unchanged.
        tabs.remove(tabDto);
    }

    private static PagesTabDto newModelTab() {
        var tab = new PagesTabDto();
        tab.setTitles(LangMapDto.of(MtbLiveLocaleDto.sv_SE, "Modelltabb",
                MtbLiveLocaleDto.en_GB, "New Tab"));
        
        var field = new PagesFieldDto();
        field.setType(PagesFieldType.TITLE);
        // These calls overwrite the "Titel" and "Title" headings that the PagesFieldDto
        // constructor puts in, using the same two locales.
        field.setHeading(MtbLiveLocaleDto.sv_SE, "Modelltitel");
        field.setHeading(MtbLiveLocaleDto.en_GB, "Model Title");
        tab.addField(field);
        return tab;
    }

    private static PagesTabDto newObjectTab() {
        var tab = new PagesTabDto();
        tab.setTitles(LangMapDto.of(MtbLiveLocaleDto.sv_SE, "Objekttabb",
                MtbLiveLocaleDto.en_GB, "New Tab"));
        
        var field = new PagesFieldDto();
        field.setType(PagesFieldType.TITLE);
        field.setHeading(MtbLiveLocaleDto.sv_SE, "Objekttitel");
        field.setHeading(MtbLiveLocaleDto.en_GB, "Object Title");
        tab.addField(field);
        return tab;
    }
}
