package se.pelrabex.live.web.auth;

import java.util.Optional;

import org.pac4j.core.context.WebContext;
import org.pac4j.core.context.session.SessionStore;

/**
 * The pac4j session store of one live context: it keeps its values in the servlet session of
 * {@code base} under keys prefixed with the live context, so the OIDC state of one publication
 * never meets another's. Without a live context the keys are used as they are.
 */
public class LiveOidcSessionStore implements SessionStore {

    private final SessionStore base;
    private final String liveContext;

    public LiveOidcSessionStore(SessionStore base, String liveContext) {
        this.base = base;
        this.liveContext = liveContext;
    }

    private String key(String key) {
        return liveContext == null ? key : liveContext + ":" + key;
    }

    @Override
    public Optional<String> getSessionId(WebContext context, boolean createSession) {
        return base.getSessionId(context, createSession);
    }

    @Override
    public Optional<Object> get(WebContext context, String key) {
        return base.get(context, key(key));
    }

    @Override
    public void set(WebContext context, String key, Object value) {
        base.set(context, key(key), value);
    }

    @Override
    public boolean destroySession(WebContext context) {
        return base.destroySession(context);
    }

    @Override
    public Optional<Object> getTrackableSession(WebContext context) {
        return base.getTrackableSession(context);
    }

    @Override
    public Optional<SessionStore> buildFromTrackableSession(WebContext context, Object trackableSession) {
        return base.buildFromTrackableSession(context, trackableSession)
                .map(store -> new LiveOidcSessionStore(store, liveContext));
    }

    @Override
    public boolean renewSession(WebContext context) {
        return base.renewSession(context);
    }
}
