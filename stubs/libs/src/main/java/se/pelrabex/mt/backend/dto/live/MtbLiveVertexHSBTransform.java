package se.pelrabex.mt.backend.dto.live;

/** Stand-in for the mt-backend DTO library (not on any registry): an HSB shift of a vertex, each part nullable. */
public record MtbLiveVertexHSBTransform(Float h, Float s, Float b) {
}
