package se.pelrabex.mt.backend.dto.input;

import com.fasterxml.jackson.databind.JsonNode;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class InputField {
    private final JsonNode value;

    public InputField(JsonNode value) {
        this.value = value;
    }

    public JsonNode getValue() {
        return value;
    }
}
