/*
 * Base class for layouts, holding a layout type, a priority, localized titles, an optional
 * serialized query and a last element count. A layout with no query counts as the default layout.
 * Each instance gets a random layoutId when it is created, on either constructor path.
 */
package se.pelrabex.live.web.dto.pages.layout;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;
import java.util.Random;

import se.pelrabex.live.web.dto.LangMapDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;

public abstract class PagesCustomLayoutable {

    private static final Random RAND = new Random();
    private int priority;
    private PagesLayoutType type;
    /**
     * A new value is drawn from the shared Random for every instance, including ones Jackson
     * creates through the no-argument constructor. There is no setter, and nothing checks that ids
     * are unique.
     */
    private final long layoutId = RAND.nextLong();
    private final LangMapDto titles = new LangMapDto();
    private String serializedQuery;
    /**
     * Stays -1 until setLastElementCount is called.
     */
    private int lastElementCount = -1;

    public PagesCustomLayoutable(PagesLayoutType type, int priority) {
        this.type = type;
        this.priority = priority;
    }

    public PagesCustomLayoutable() {
    }

    public long getLayoutId() {
        return layoutId;
    }

    @JsonIgnore
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    @JsonIgnore
    public boolean isDefaultLayout() {
        // The factories in PagesContainerDto never set a query, so the containers they build
        // report true here.
        return serializedQuery == null;
    }

    @JsonIgnore
    public boolean equalsFilterable(PagesCustomLayoutable customLayoutable) {
        // Neither this class nor PagesContainerDto overrides equals, so for containers this
        // compares references.
        return Objects.equals(this, customLayoutable);
    }

    public LangMapDto getTitles() {
        // Returns the internal map itself, so changes made through it change this layout's titles.
        return titles;
    }

    public void setTitles(LangMapDto titles) {
        // clearAndReplace fills the same final LangMapDto, so references obtained earlier from
        // getTitles still see the new titles.
        this.titles.clearAndReplace(titles);
    }

    @JsonIgnore
    public String getTitle(MtbLiveLocaleDto locale) {
        // A locale with no title gives "" rather than null.
        return titles.getOrDefault(locale, "");
    }

    @JsonIgnore
    public void setTitle(MtbLiveLocaleDto locale, String title) {
        titles.put(locale, title);
    }

    public String getSerializedQuery() {
        return serializedQuery;
    }

    public void setSerializedQuery(String serializedQuery) {
        this.serializedQuery = serializedQuery;
    }

    public int getLastElementCount() {
        return lastElementCount;
    }

    public void setLastElementCount(int lastElementCount) {
        this.lastElementCount = lastElementCount;
    }

    public PagesLayoutType getType() {
        return type;
    }

    @Override
    public String toString() {
        return "CustomLayoutable{type=" + type
                + ", layoutId=" + layoutId
                + ", titles=" + titles + '}';
    }
}
