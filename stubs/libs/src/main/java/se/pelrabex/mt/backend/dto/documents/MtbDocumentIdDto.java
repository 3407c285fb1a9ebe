/*
 * Immutable document key of a source and an id, equal when both match, printed as source:id.
 */
package se.pelrabex.mt.backend.dto.documents;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public final class MtbDocumentIdDto {
    private final String source;
    private final String id;

    @JsonCreator
    public MtbDocumentIdDto(@JsonProperty("source") String source, @JsonProperty("id") String id) {
        this.source = source;
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MtbDocumentIdDto other && Objects.equals(source, other.source) && Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(source, id);
    }

    @Override
    public String toString() {
        return source + ":" + id;
    }
}
