package se.pelrabex.mt.backend.dto.query;

import java.util.UUID;

/** Stand-in for the mt-backend DTO library (not on any registry): a model a list row appears in; passed through unchanged. */
public class MtbListResultContextDto {
    private UUID uuid;
    private String webId;
    private String title;

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public String getWebId() {
        return webId;
    }

    public void setWebId(String webId) {
        this.webId = webId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
