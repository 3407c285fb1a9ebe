/*
 * Menu item settings naming a model by UUID and by web id. Either constructor leaves the web id
 * null, and toString prints both values, each in quotes.
 */
package se.pelrabex.live.web.dto.pages.layout.menuitemsettings;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.UUID;

import se.pelrabex.live.web.dto.pages.layout.PagesMenuItemSettingsDto;

/**
 * Unrecognized JSON properties are skipped during deserialization instead of causing an error, so
 * input carrying extra fields still loads.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PagesModelMenuItemSettingsDto implements PagesMenuItemSettingsDto {
    private UUID modelUuid;
    private String modelWebId;

    public PagesModelMenuItemSettingsDto() {
    }

    public PagesModelMenuItemSettingsDto(UUID modelUuid) {
        this.modelUuid = modelUuid;
    }

    public UUID getModelUuid() {
        return modelUuid;
    }

    public void setModelUuid(UUID modelUuid) {
        this.modelUuid = modelUuid;
    }

    public void setModelWebId(String modelWebId) {
        this.modelWebId = modelWebId;
    }

    public String getModelWebId() {
        return modelWebId;
    }

    @Override
    public String toString() {
        return "ModelMenuItemSettingsDto{" +
            "modelUuid='" + modelUuid + '\'' +
            ", modelWebId='" + modelWebId + '\'' +
            '}';
    }
}
