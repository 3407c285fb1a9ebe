package se.pelrabex.mt.backend.dto.input;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class InputFieldDeserializer extends JsonDeserializer<InputField> {

    @Override
    public InputField deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        return new InputField(p.readValueAs(JsonNode.class));
    }
}
