package se.pelrabex.web.java.rest;

import jakarta.ws.rs.WebApplicationException;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for the REST helper library (not on any registry): the outcome of validating a request,
 * either OK with the entities found on the way, or failed with an HTTP status and a message.
 */
public final class RequestValidation {

    private final int status;
    private final String message;
    private final Map<String, Object> entities;

    private RequestValidation(int status, String message, Map<String, Object> entities) {
        this.status = status;
        this.message = message;
        this.entities = entities;
    }

    public static RequestValidation ok() {
        return new RequestValidation(0, null, Map.of());
    }

    public static RequestValidation failed(int status, String message) {
        return new RequestValidation(status, message, Map.of());
    }

    /**
     * A validation like this one that also holds {@code value} under {@code name}.
     */
    public RequestValidation storeEntity(String name, Object value) {
        Map<String, Object> stored = new HashMap<>(entities);
        stored.put(name, value);
        return new RequestValidation(status, message, stored);
    }

    /**
     * The entity stored under {@code name}, or null when there is none.
     */
    public <T> T entity(String name, Class<T> type) {
        return type.cast(entities.get(name));
    }

    /**
     * Runs the next check when this validation is OK; a failed one is handed on as it is.
     */
    public RequestValidation and(Function<RequestValidation, RequestValidation> next) {
        return status == 0 ? next.apply(this) : this;
    }

    /**
     * This validation when it is OK, else a {@link WebApplicationException} with its status and
     * message.
     */
    public RequestValidation orThrow() {
        if (status != 0) {
            throw new WebApplicationException(message, status);
        }
        return this;
    }
}
