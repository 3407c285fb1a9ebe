package se.pelrabex.mt.backend.dto.matrices;

import java.util.Map;
import java.util.UUID;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbMatrixOutputDto {
    private UUID uuid;
    private Map<UUID, String> titles;

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public Map<UUID, String> getTitles() {
        return titles;
    }

    public void setTitles(Map<UUID, String> titles) {
        this.titles = titles;
    }
}
