package se.pelrabex.live.web.injection;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Produces;
import jakarta.enterprise.inject.spi.InjectionPoint;

import java.util.Optional;

import javax.naming.InitialContext;
import javax.naming.NamingException;

@ApplicationScoped
public class JndiProducer {

    @Produces
    public MtBackendApiKey getMtBackendApiKey(InjectionPoint ip) {
        // Null when the entry is missing or not a string or boolean, so injection points must
        // handle null.
        return jndi("mtBackendApiKey").map(MtBackendApiKey::new).orElse(null);
    }

    @Produces
    public Features getFeatures(InjectionPoint ip) {
        // A missing entry yields a Features where hasFeature is always false.
        return jndi("features").map(Features::new).orElse(Features.noFeatures());
    }

    @Produces
    public ContextWorkerConfig getContextWorkerConfig(InjectionPoint ip) {
        // Passing null makes each period fall back to its default.
        return new ContextWorkerConfig(
                jndi(ContextWorkerConfig.JNDI_QUIET_PERIOD).orElse(null),
                jndi(ContextWorkerConfig.JNDI_MAX_WAIT).orElse(null));
    }

    @Produces
    public SearchIndexConfig getSearchIndexConfig(InjectionPoint ip) {
        // Only the exact text "true" or a Boolean true enables rebuilding; "TRUE" or "yes" leave
        // it off.
        final String rebuildIndexOnChange = jndi("liveSearchIndexRebuildOnChange").orElse("false");
        return new SearchIndexConfig("true".equals(rebuildIndexOnChange));
    }

    /**
     * Resolve value from JNDI. String and boolean values are returned as strings.
     *
     * @param jndiName JNDI name of the value
     * @return The value, or empty if missing or of another type
     */
    private Optional<String> jndi(String jndiName) {
        try {
            // A new InitialContext per lookup, closed after it; nothing here is cached, so each
            // producer call reads JNDI again.
            final InitialContext context = new InitialContext();
            final Object value;
            try {
                value = context.lookup(jndiName);
            } finally {
                context.close();
            }
            if (value instanceof String stringValue) {
                return Optional.of(stringValue);
            } else if (value instanceof Boolean booleanValue) {
                return Optional.of(booleanValue.toString());
            } else {
                return Optional.empty();
            }
        } catch (NamingException ex) {
            return Optional.empty();
        }
    }

}
