package se.pelrabex.mt.backend.dto.query;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public enum MtbQueryContextType {
    MODEL
}
