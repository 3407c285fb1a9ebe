/*
 * Supplies pac4j session stores that wrap the standard Jakarta EE session store in a
 * LiveOidcSessionStore bound to one live context. instance returns one shared factory per context
 * name, created on first use. newSessionStore then wraps a freshly obtained base store on every
 * call.
 */
package se.pelrabex.live.web.auth;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.pac4j.core.context.FrameworkParameters;
import org.pac4j.core.context.session.SessionStore;
import org.pac4j.core.context.session.SessionStoreFactory;
import org.pac4j.jee.context.session.JEESessionStoreFactory;

public final class LiveOidcSessionStoreFactory implements SessionStoreFactory {
    private static final Map<String, LiveOidcSessionStoreFactory> instances =
        Collections.synchronizedMap(new HashMap<>());

    private final String liveContext;

    /**
     * The map is synchronized, so concurrent first calls for the same context get a single shared
     * factory.
     */
    public static LiveOidcSessionStoreFactory instance(String liveContext) {
        return instances.computeIfAbsent(liveContext,
            ctx -> new LiveOidcSessionStoreFactory(liveContext));
    }

    public LiveOidcSessionStoreFactory(String liveContext) {
        this.liveContext = liveContext;
    }

    @Override
    public SessionStore newSessionStore(FrameworkParameters frameworkParameters) {
        final var base = JEESessionStoreFactory.INSTANCE.newSessionStore(frameworkParameters);
        return new LiveOidcSessionStore(base, liveContext);
    }
}
