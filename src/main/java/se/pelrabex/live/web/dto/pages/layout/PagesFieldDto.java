/*
 * Describes one field shown on a tab: its field type, headings per locale, flags for heading,
 * desktop and mobile visibility, and optional type-specific settings. Jackson writes settings with
 * a "class" property, taken from the annotation on PagesFieldSettingsDto, so it can rebuild the
 * concrete settings type on reading.
 */
package se.pelrabex.live.web.dto.pages.layout;

import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.Optional;

import se.pelrabex.live.web.dto.LangMapDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;

@JsonPropertyOrder({
    "type",
    "titles",
    "showHeading",
    "showOnDesktop",
    "showOnMobile",
    "settings"
})
public class PagesFieldDto {

    private PagesFieldType type;
    private final LangMapDto headings = new LangMapDto();
    private boolean showHeading = false;
    private boolean showOnDesktop = true;
    private boolean showOnMobile = true;
    private PagesFieldSettingsDto settings;

    // A new field is a TITLE field with "Title" and "Titel" headings, a hidden heading, visibility
    // on desktop and mobile, and null settings.
    public PagesFieldDto() {
        type = PagesFieldType.TITLE;
        headings.put(MtbLiveLocaleDto.en_GB, "Title");
        headings.put(MtbLiveLocaleDto.sv_SE, "Titel");
    }

    public PagesFieldType getType() {
        return type;
    }

    public void setType(PagesFieldType type) {
        this.type = type;
    }

    public String getHeading(MtbLiveLocaleDto languageCode) {
        // A locale with no heading gives "" rather than null.
        return headings.getOrDefault(languageCode, "");
    }

    public void setHeading(MtbLiveLocaleDto languageCode, String heading) {
        headings.put(languageCode, heading);
    }

    public LangMapDto getHeadings() {
        // Returns the unmodifiable() form, so headings change only through setHeading or
        // setHeadings.
        return headings.unmodifiable();
    }

    
    public void setHeadings(LangMapDto headings) {
        // Clears and refills the same final map, so the constructor's default headings are dropped
        // unless the new map contains them too.
        this.headings.clearAndReplace(headings);
    }

    public boolean isShowHeading() {
        return showHeading;
    }

    public void setShowHeading(boolean showHeading) {
        this.showHeading = showHeading;
    }

    public boolean isShowOnDesktop() {
        return showOnDesktop;
    }

    public void setShowOnDesktop(boolean showOnDesktop) {
        this.showOnDesktop = showOnDesktop;
    }

    public boolean isShowOnMobile() {
        return showOnMobile;
    }

    public void setShowOnMobile(boolean showOnMobile) {
        this.showOnMobile = showOnMobile;
    }

    public <T extends PagesFieldSettingsDto> T getSettings() {
        // Unchecked: the caller picks the settings type it expects
        @SuppressWarnings("unchecked")
        T t = (T) settings;
        // A wrong type is not caught here; the ClassCastException appears where the caller assigns
        // the result. With no settings set, this returns null.
        return t;
    }
    
    public <T> Optional<T> getSettings(Class<T> cls) {
        // isInstance is false for null, so this returns empty both when no settings are set and
        // when the settings have another type.
        return cls.isInstance(settings)
                ? Optional.of(cls.cast(settings))
                : Optional.empty();
    }

    public void setSettings(PagesFieldSettingsDto settings) {
        this.settings = settings;
    }
}
