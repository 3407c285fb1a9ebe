package se.pelrabex.mt.backend.dto.live;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public enum MtbLiveLocaleDto {
    en_GB, en_US, sv_SE, de_DE, fr_FR, nb_NO, da_DK, fi_FI;

    /** The language part, e.g. "en" for en_GB. */
    public String getLanguageISOCode() {
        return name().substring(0, name().indexOf('_'));
    }
}
