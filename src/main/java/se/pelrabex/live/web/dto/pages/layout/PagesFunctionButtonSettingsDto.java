/*
 * Settings interface for function buttons; Jackson records the implementing class name in a
 * "class" property so it can rebuild the right type.
 */
package se.pelrabex.live.web.dto.pages.layout;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.stream.Stream;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS,
    property = "class")
public interface PagesFunctionButtonSettingsDto {

    /**
     * Implementations override this to report content; the default reports none.
     */
    @JsonIgnore
    default Stream<PagesRequiredContent> getRequiredContent() {
        return Stream.empty();
    }
}
