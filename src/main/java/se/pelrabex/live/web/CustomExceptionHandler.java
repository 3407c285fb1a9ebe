/*
 * Turns any Throwable that reaches the JAX-RS layer into a response whose body is a JSON
 * ExceptionDto holding the exception message and HTTP status. The status is taken from a
 * WebApplicationException's own response and is 500 for anything else. The JSON comes from the
 * ObjectMapper that the runtime resolves through the injected Providers, so it follows the
 * application's mapper configuration.
 */
package se.pelrabex.live.web;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.ContextResolver;
import jakarta.ws.rs.ext.ExceptionMapper;
import jakarta.ws.rs.ext.Provider;
import jakarta.ws.rs.ext.Providers;

import java.util.logging.Level;
import java.util.logging.Logger;

import se.pelrabex.live.web.dto.ExceptionDto;

@Provider
public class CustomExceptionHandler implements ExceptionMapper<Throwable> {

    private static final Logger LOG = Logger.getLogger(CustomExceptionHandler.class.getName());

    @Context
    private Providers providers;

    @Override
    public Response toResponse(final Throwable throwable) {
        LOG.log(Level.INFO, "Intercepting exception in exception mapper (todo: should we remove this?)", throwable);

        int status = 500;
        // Example: a NotFoundException carries status 404, which is used here, while an
        // IllegalStateException keeps 500.
        if (throwable instanceof WebApplicationException e) {
            //noinspection resource
            status = e.getResponse().getStatus();
        }

        ExceptionDto dto = new ExceptionDto(throwable.getMessage(), status);

        // If serialization fails, the raw message becomes the body instead, so a response is still
        // built.
        String entity = throwable.getMessage();
        try {
            entity = getMapper().writeValueAsString(dto);
        } catch (Exception e) {
            // Shouldn't really happen
            LOG.severe("Failed to convert " + ExceptionDto.class.getSimpleName() + " to json: " + e.getMessage());
        }

        return Response.status(status).entity(entity).build();
    }

    /**
     * Resolves the ObjectMapper registered for JSON again on every call rather than building a
     * default one.
     */
    private ObjectMapper getMapper() {
        ContextResolver<ObjectMapper> resolver =
                providers.getContextResolver(ObjectMapper.class, MediaType.APPLICATION_JSON_TYPE);
        return resolver.getContext(ObjectMapper.class);
    }
}
