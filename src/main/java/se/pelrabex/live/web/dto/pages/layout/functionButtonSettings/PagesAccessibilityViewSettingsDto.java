/*
 * Holds the field lists and a per-key filter of string sets for an accessibility-view function
 * button, and works out from those fields the content a layout must supply. Setters replace the
 * contents of final collections rather than swapping them, and getters hand out read-only views of
 * those same collections. The two stream methods combine model fields and object fields, tagging
 * each side with its own layout type.
 */
package se.pelrabex.live.web.dto.pages.layout.functionButtonSettings;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import se.pelrabex.live.web.dto.pages.layout.PagesFieldDto;
import se.pelrabex.live.web.dto.pages.layout.PagesFunctionButtonSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.PagesLayoutType;
import se.pelrabex.live.web.dto.pages.layout.PagesRequiredContent;

public class PagesAccessibilityViewSettingsDto implements PagesFunctionButtonSettingsDto {

    private final List<PagesFieldDto> modelFields = new ArrayList<>();
    private final List<PagesFieldDto> objectFields = new ArrayList<>();

    private final Map<String, Set<String>> modelObjectFilter = new HashMap<>();

    public List<PagesFieldDto> getModelFields() {
        return Collections.unmodifiableList(modelFields);
    }

    public List<PagesFieldDto> getObjectFields() {
        return Collections.unmodifiableList(objectFields);
    }

    /**
     * Clears the list and then copies into it, so the field keeps its own list; a null argument
     * throws NullPointerException from addAll after the old entries are gone.
     */
    public void setModelFields(List<PagesFieldDto> modelFields) {
        this.modelFields.clear();
        this.modelFields.addAll(modelFields);
    }

    public void setObjectFields(List<PagesFieldDto> objectFields) {
        this.objectFields.clear();
        this.objectFields.addAll(objectFields);
    }

    public Map<String, Set<String>> getModelObjectFilter() {
        return Collections.unmodifiableMap(modelObjectFilter);
    }

    /**
     * Only the map is copied; the Set values are the caller's own instances, so later changes to
     * them show through here.
     */
    public void setModelObjectFilter(Map<String, Set<String>> modelObjectFilter) {
        this.modelObjectFilter.clear();
        this.modelObjectFilter.putAll(modelObjectFilter);
    }

    /**
     * Model field types are asked for MODEL content and object field types for OBJECT content,
     * concatenated in that order; the stream is lazy and reads the lists when consumed.
     */
    @Override
    @JsonIgnore
    public Stream<PagesRequiredContent> getRequiredContent() {
        return Stream.concat(
                modelFields.stream().map(PagesFieldDto::getType).flatMap(t -> t.getRequiredContent(PagesLayoutType.MODEL)),
                objectFields.stream().map(PagesFieldDto::getType).flatMap(t -> t.getRequiredContent(PagesLayoutType.OBJECT)));
    }

    @JsonIgnore
    public Stream<PagesFieldDto> getUsedFields() {
        return Stream.concat(modelFields.stream(), objectFields.stream());
    }
}
