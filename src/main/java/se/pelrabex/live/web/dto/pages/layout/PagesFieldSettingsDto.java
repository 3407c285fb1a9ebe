package se.pelrabex.live.web.dto.pages.layout;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Main field settings interface.
 */
@JsonTypeInfo(use=JsonTypeInfo.Id.CLASS, property = "class")
public interface PagesFieldSettingsDto {
    
}
