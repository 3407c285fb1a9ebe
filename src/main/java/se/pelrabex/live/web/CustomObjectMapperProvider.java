/*
 * Supplies one Jackson ObjectMapper to the JAX-RS runtime, built once per provider instance by
 * createDefaultMapper. The mapper rejects JSON objects that repeat a key, accepts enum names in
 * any case, and writes java.time values as ISO strings in UTC instead of numeric timestamps. It
 * also carries a named property filter and a custom deserializer for InputField. Because
 * createDefaultMapper is public and static, the same configuration can be built outside the
 * resolver.
 */
package se.pelrabex.live.web;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import jakarta.ws.rs.ext.ContextResolver;

import java.util.TimeZone;
import java.util.logging.Logger;

import se.pelrabex.mt.backend.dto.input.InputField;
import se.pelrabex.mt.backend.dto.input.InputFieldDeserializer;
import se.pelrabex.mt.backend.dto.input.InputFieldPropertyFilter;

public class CustomObjectMapperProvider implements ContextResolver<ObjectMapper> {
    private static final Logger LOG = Logger.getLogger(CustomObjectMapperProvider.class.getName());

    private final ObjectMapper defaultMapper = createDefaultMapper();

    @Override
    public ObjectMapper getContext(Class<?> type) {
        // The requested type is ignored, so every class gets the same mapper instance.
        return defaultMapper;
    }

    public static ObjectMapper createDefaultMapper() {
        // With STRICT_DUPLICATE_DETECTION, input such as {"a":1,"a":2} fails to parse instead of
        // silently keeping the last value.
        final ObjectMapper mapper = JsonMapper.builder()
                .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_ENUMS)
                .enable(JsonParser.Feature.STRICT_DUPLICATE_DETECTION)
                .build();

        mapper.setPropertyNamingStrategy(PropertyNamingStrategies.LOWER_CAMEL_CASE);
        mapper.registerModule(new JavaTimeModule());
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        mapper.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Apply to InputField dto

        final SimpleFilterProvider filters = new SimpleFilterProvider().addFilter(
                "inputFieldFilter",
                new InputFieldPropertyFilter()
        );
        mapper.setFilterProvider(filters);

        // Use custom deserializer for InputField dto

        SimpleModule module = new SimpleModule();
        // Replaces Jackson's default bean deserialization for InputField wherever it appears in
        // request bodies.
        module.addDeserializer(InputField.class, new InputFieldDeserializer());
        mapper.registerModule(module);

        return mapper;
    }
}
