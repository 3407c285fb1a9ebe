/*
 * Boots the Jersey application at the root path by scanning this package for resources and
 * providers, disabling MOXy JSON and registering Jackson together with the custom ObjectMapper
 * resolver.
 */
package se.pelrabex.live.web;

import jakarta.ws.rs.ApplicationPath;

import java.util.logging.Logger;

import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;

@ApplicationPath("/")
public class LiveApplication extends ResourceConfig {

    private static final Logger LOG = Logger.getLogger(LiveApplication.class.getName());

    public LiveApplication() {
        LOG.info("Loaded " + getClass().getSimpleName());

        packages("se.pelrabex.live.web");
        property("jersey.config.server.disableMoxyJson", true);

        register(JacksonFeature.class);
        register(CustomObjectMapperProvider.class);
    }
}
