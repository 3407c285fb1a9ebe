package se.pelrabex.mt.backend.dto.live;

import java.util.UUID;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbLiveLanguageDto {
    private UUID uuid;
    private MtbLiveLocaleDto locale;

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public MtbLiveLocaleDto getLocale() {
        return locale;
    }

    public void setLocale(MtbLiveLocaleDto locale) {
        this.locale = locale;
    }
}
