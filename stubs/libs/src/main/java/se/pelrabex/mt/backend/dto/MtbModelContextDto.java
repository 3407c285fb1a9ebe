package se.pelrabex.mt.backend.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public final class MtbModelContextDto {

    private MtbModelContextDto() {
    }

    /** Model context id; JSON is the bare number. */
    public record Id(@JsonValue long value) {

        @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
        public Id {
        }
    }
}
