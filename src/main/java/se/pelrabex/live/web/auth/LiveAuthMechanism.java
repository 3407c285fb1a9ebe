/*
 * Decides for each HTTP request whether the caller may reach a live context under /live/ or a
 * protected resource, and reports the outcome to the container. validateRequest drives everything.
 * OIDC callbacks go to a pac4j callback filter, and a configured OIDC client goes through pac4j
 * security logic. Otherwise bearer credentials are checked by the identity store and then against
 * the context's access rules in authorizeLive. Accepted results for a live context are cached in
 * the HTTP session for five minutes. authorizeLive leaves the config id and the redirect and
 * ticket flags in the injected AuthState, and validateRequest reads them back to choose between
 * 404, a redirect and 401.
 */
package se.pelrabex.live.web.auth;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import jakarta.annotation.Priority;
import jakarta.annotation.Resource;
import jakarta.enterprise.context.RequestScoped;
import jakarta.inject.Inject;
import jakarta.security.enterprise.AuthenticationException;
import jakarta.security.enterprise.AuthenticationStatus;
import jakarta.security.enterprise.CallerPrincipal;
import jakarta.security.enterprise.authentication.mechanism.http.HttpAuthenticationMechanism;
import jakarta.security.enterprise.authentication.mechanism.http.HttpMessageContext;
import jakarta.security.enterprise.credential.Credential;
import jakarta.security.enterprise.identitystore.CredentialValidationResult;
import jakarta.security.enterprise.identitystore.IdentityStoreHandler;
import jakarta.servlet.Filter;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.time.Instant;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pac4j.core.client.Client;
import org.pac4j.core.config.Config;
import org.pac4j.core.context.FrameworkParameters;
import org.pac4j.core.context.WebContext;
import org.pac4j.core.context.session.SessionStore;
import org.pac4j.core.engine.DefaultSecurityLogic;
import org.pac4j.core.engine.SecurityGrantedAccessAdapter;
import org.pac4j.core.profile.ProfileManager;
import org.pac4j.core.profile.UserProfile;
import org.pac4j.core.profile.factory.ProfileManagerFactory;
import org.pac4j.jee.context.JEEContext;
import org.pac4j.jee.context.JEEContextFactory;
import org.pac4j.jee.context.JEEFrameworkParameters;
import org.pac4j.jee.http.adapter.JEEHttpActionAdapter;
import org.pac4j.oidc.profile.OidcProfile;

import se.pelrabex.live.web.beans.LiveAccessControlBean;
import se.pelrabex.live.web.beans.LiveCacheBean;
import se.pelrabex.live.web.beans.ReadRunnerBean;
import se.pelrabex.mt.backend.dto.live.MtbLiveConfigDto;

@RequestScoped
@Priority(200)
@SuppressFBWarnings("J2EE_STORE_OF_NON_SERIALIZABLE_OBJECT_INTO_SESSION")
public class LiveAuthMechanism implements HttpAuthenticationMechanism {

    /**
     * Lifetime in seconds of a cached result: 60*5 = 300, which cacheCredentials adds to
     * Instant.now().
     */
    private static final int SESSION_TIMEOUT = 60*5; // 5 minutes
    /**
     * Captures the first path segment after /live/ as the context name; the segment may hold no
     * slash or dot, and the lookahead rejects assets, so /live/news/page gives news while
     * /live/assets/app.css and /live/app.js do not match.
     */
    private static final Pattern CTX_URL_PATTERN =
            Pattern.compile("^/live/(?!(?:assets)(?:/|$))([^/.]+)(?:/.*)?$");

    @Inject private Logger LOG;

    @Inject private IdentityStoreHandler identityStoreHandler;
    @Inject private LiveAccessControlBean accessControlBean;
    @Inject private ReadRunnerBean readRunner;
    @Inject private LiveOidcConfigFactory oidcConfigFactory;

    @Inject private AuthState authState;

    @Inject private LiveCacheBean liveCache;

    /**
     * Looked up by name and used twice: as an accepted CORS origin and as the base of the redirect
     * to the identity provider.
     */
    @Resource(lookup = "idpHost")
    private String idpHost;

    /**
     * Also an accepted CORS origin, and the prefix of the return_url sent to the identity
     * provider.
     */
    @Resource(lookup = "mtBackendHost")
    private String mtBackendHost;

    @Override
    public AuthenticationStatus validateRequest(
            HttpServletRequest request,
            HttpServletResponse response,
            HttpMessageContext ctx) throws AuthenticationException {

        LOG.fine("Validating request in LiveAuthMechanism.validateRequest(): " + request.getPathInfo());

        // A callback URI is handed to the pac4j callback filter; oidcCallback either throws or
        // reports a redirect, so callback requests end here with SEND_CONTINUE.
        if (request.getRequestURI().contains("/oidc-callback")) {
            var oidc = oidcCallback(request, response);
            if (oidc.isRedirect()) {
                return AuthenticationStatus.SEND_CONTINUE;
            }
        }

        // Handle OPTIONS request for CORS, all other auth conditions can be ignored
        String origin = request.getHeader("Origin");
        // Origins are compared as exact strings, so scheme, host and port must equal the
        // configured values; the headers are set before the OPTIONS check so preflight replies
        // carry them too.
        if (origin != null && (origin.equals(idpHost) || origin.equals(mtBackendHost))) {
            // For CORS with Credentials, we must be specific with the Origin
            // and cannot use '*' if we also want to send cookies (withCredentials: true).
            // Only the IdP's and the mt-backend's origins may read responses this way.
            response.setHeader("Access-Control-Allow-Origin", origin);
            response.setHeader("Access-Control-Allow-Credentials", "true");
            response.setHeader("Access-Control-Allow-Methods", "GET, POST, DELETE, PUT, OPTIONS, HEAD, PATCH");
            response.setHeader("Access-Control-Allow-Headers", "origin, content-type, accept, authorization");
        }

        if (request.getMethod().equals("OPTIONS")) {
            LOG.fine("Method is OPTIONS, return doNothing()");
            return ctx.doNothing();
        }

        // Computed once here for caching; authorizeLive derives it again from the same request.
        final Optional<String> liveContext = liveContext(request);

        Optional<CredentialValidationResult> authOp = Optional.empty();
        // Authentication is tried only for live contexts or for resources the container marks
        // protected; anything else falls through to doNothing below.
        if (liveContext.isPresent() || ctx.isProtected()) {
            // Try OIDC if a client is configured. This will set up session state as needed
            var oidcAuthResult = oidcAuthenticate(request, response, liveContext.orElse(null));
            // isOidc is false only when no OIDC Config could be built, which sends the request
            // down the cached and bearer-credential path instead.
            if (oidcAuthResult.isOidc()) {
                if (oidcAuthResult.isRedirect()) {
                    // We have started a redirect, so this exchange is done.
                    return AuthenticationStatus.SEND_CONTINUE;
                } else if (oidcAuthResult.is401()) {
                    // There is no point in continuing the processing.
                    return AuthenticationStatus.SEND_FAILURE;
                } else {
                    // Reaching this branch means a matching profile was found, because
                    // oidcAuthenticate reports an empty profile list as 401.
                    authOp = Optional.ofNullable(oidcAuthResult.validationResult());
                }
            } else {
                // A still-valid cached result for this live context wins; otherwise credentials
                // are read from the request, validated by the identity store and checked against
                // the context's access rules. Without a live context the cache lookup is empty,
                // and authorizeLive yields empty when its own match fails.
                authOp = getCachedCredentials(request, liveContext)
                    .or(() -> {
                        Optional<Credential> credentialOp = CredentialHelper.getCredentials(request);
                        var identityOp = credentialOp.flatMap(this::authenticateUser);
                        return authorizeLive(identityOp, request);
                    });
            }
        }

        // If we have found the credentials - accept them
        if (authOp.isPresent()) {
            // cacheCredentials writes only when a live context is present, and it also rewrites
            // entries just read from the cache, so a context in steady use keeps its entry alive.
            var validation = authOp.get();
            // Cache the credentials if the context is a live config context
            cacheCredentials(request, liveContext, validation);

            // A non-VALID result becomes 401 only on a protected resource; elsewhere it is
            // ignored.
            if (validation.getStatus() == CredentialValidationResult.Status.VALID) {
                LOG.fine("credentials are valid, return notifyContainerAboutLogin()");
                return ctx.notifyContainerAboutLogin(validation);
            } else if (!ctx.isProtected()) {
                LOG.fine("context is not protected, return doNothing()");
                return ctx.doNothing(); // will not return unauthorized
            }
            LOG.fine("not authorized, return responseUnauthorized()");
            return ctx.responseUnauthorized();
        }

        // If we have missing credentials but the context is not protected we move on like nothing happened
        if (!ctx.isProtected()) {
            LOG.fine("authorizeLive() returned empty and context is not protected, return doNothing()");
            return ctx.doNothing();
        }

        //<editor-fold desc="Missing credentials in protected context">
        if (authState.getLiveConfig() == null) {
            // Reached for a protected resource with no credentials; the choice between 404,
            // redirect and 401 comes from authState, where authorizeLive records the config id
            // (null here) and the redirect flag.
            LOG.info("no live config found, forwarding to /context_not_found");
            return ctx.responseNotFound(); // found no matching context, produce 404
        } else if (authState.isRedirectToIdp()) {
            LOG.fine("redirecting to idp");
            // The return_url is mtBackendHost followed by the request URI, so a request for
            // /live/news sends the caller back to that path on the backend host after login.
            return ctx.redirect(idpHost + "?return_url=" + mtBackendHost + ctx.getRequest().getRequestURI());
        } else {
            LOG.fine("authorizeLive() returned empty and no special cases, giving up");
            return failed(ctx, "No authentication provider found for protected resource, returning 401"); // missing credentials, produce 401
        }
        //</editor-fold>
    }

    /**
     * isOidc marks that an OIDC client was configured; isRedirect and is401 mirror the response
     * status left by pac4j, and validationResult is set only when a matching profile was found.
     */
    private record OidcAuthResult(CredentialValidationResult validationResult, boolean isOidc, boolean isRedirect, boolean is401) {
    }

    /**
     * A null Config from the factory means no OIDC client applies to this request; both callers
     * check for that.
     */
    private Config getOidcConfig(HttpServletRequest request, HttpServletResponse response) {
        FrameworkParameters frameworkParameters = new JEEFrameworkParameters(request, response);
        return oidcConfigFactory.build(JEEContextFactory.INSTANCE.newContext(frameworkParameters));
    }

    private OidcAuthResult oidcAuthenticate(HttpServletRequest request, HttpServletResponse response,
            String liveContext) throws AuthenticationException {
        var oidcConfig = getOidcConfig(request, response);
        if (oidcConfig == null) {
            return new OidcAuthResult(null, false, false, false);
        }

        // Don't make the configuration ask us for this
        oidcConfig.setWebContextFactoryIfUndefined(JEEContextFactory.INSTANCE);
        // Session state is keyed by the live context name, which is null when only
        // ctx.isProtected() led here.
        oidcConfig.setSessionStoreFactoryIfUndefined(LiveOidcSessionStoreFactory.instance(liveContext));
        // Set unconditionally, so the profile lookup below uses the same ProfileManagerFactory as
        // the security logic.
        oidcConfig.setProfileManagerFactory(ProfileManagerFactory.DEFAULT);
        oidcConfig.setHttpActionAdapterIfUndefined(JEEHttpActionAdapter.INSTANCE);

        // Only the first configured client is used, both for the security logic and for picking
        // the profile below.
        var clientName = oidcConfig.getClients().getClients().getFirst().getName();

        // Granted access needs no action here; the outcome is read afterwards from the response
        // status and the stored profiles.
        SecurityGrantedAccessAdapter accessAdapter = new SecurityGrantedAccessAdapter() {
            @Override
            public Object adapt(WebContext context, SessionStore sessionStore, Collection<UserProfile> profiles) {
                return null;
            }
        };

        FrameworkParameters frameworkParameters = new JEEFrameworkParameters(request, response);
        try {
            // With no authorizers and no matchers pac4j only authenticates: it finds a profile,
            // starts a redirect to the provider, or answers 401.
            new DefaultSecurityLogic().perform(
                    oidcConfig,
                    accessAdapter,
                    clientName,
                    "none", // Authorization checks
                    "none", // Matchers
                    frameworkParameters);
        } catch (Exception e) {
            throw new AuthenticationException("Error during OIDC security logic processing", e);
        }

        // The security logic writes its decision into the response, so the status is the signal:
        // 302 means the browser was sent to the provider, 401 means authentication failed.
        if (response.getStatus() == 302) {
            return new OidcAuthResult(null, true, true, false);
        } else if (response.getStatus() == 401) {
            return new OidcAuthResult(null, true, false, true);
        }

        JEEContext jeeContext = new JEEContext(request, response);
        // A fresh store from the same context-keyed factory, so it reads the profiles the security
        // logic saved.
        var sessionStore = LiveOidcSessionStoreFactory.instance(liveContext).newSessionStore(frameworkParameters);

        ProfileManager profileManager = ProfileManagerFactory.DEFAULT.apply(jeeContext, sessionStore);
        List<UserProfile> profiles = profileManager.getProfiles();

        // Pick out the correct profile
        Optional<OidcProfile> oidcProfile = profiles.stream()
                .filter(profile -> clientName != null && clientName.equals(profile.getClientName()))
                .map(OidcProfile.class::cast)
                .findFirst();

        // Keeps the profile reachable through the session attribute oidc.profile.
        oidcProfile.ifPresent(profile -> request.getSession().setAttribute("oidc.profile", profile));

        // The subject becomes the caller name with the single group LIVE_ACCESS; no profile means
        // a null result and is401 true, which validateRequest turns into SEND_FAILURE.
        var validationResult = oidcProfile
                .map(profile -> new CredentialValidationResult(profile.getSubject(), Set.of(Group.LIVE_ACCESS)))
                .orElse(null);
        return new OidcAuthResult(validationResult, true, false, oidcProfile.isEmpty());
    }

    /**
     * Completes an OIDC login by running pac4j's callback filter on this request; a missing OIDC
     * Config is an error here, not a fallback.
     */
    private OidcAuthResult oidcCallback(HttpServletRequest request, HttpServletResponse response) throws AuthenticationException {
        var oidcConfig = getOidcConfig(request, response);
        if (oidcConfig == null) {
            throw new AuthenticationException("Callback on none-oidc endpoint: " + request.getRequestURI());
        }

        String clientName = oidcConfig.getClients().getClients().getFirst().getName();
        // The client is named after the publication; a Config built anew (cache cleared by a
        // refresh) must still find the state that oidcAuthenticate kept in the publication's store.
        oidcConfig.setSessionStoreFactoryIfUndefined(LiveOidcSessionStoreFactory.instance(clientName));

        try {
            // defaultUrl is the target when no other was saved; client news gives /news, which
            // LiveOidcCallbackFilter then rewrites to /live/news.
            var callbackFilter = new LiveOidcCallbackFilter(oidcConfig, "/" + clientName);

            // LiveOidcCallbackFilter ignores this argument and supplies its own empty
            // FilterConfig, so null is accepted.
            callbackFilter.init(null);
            // No chain is passed; the filter finishes the exchange itself by redirecting.
            callbackFilter.doFilter(request, response, null);
            return new OidcAuthResult(null, true, true, false);
        } catch (ServletException | IOException e) {
            throw new AuthenticationException("OIDC callback failed", e);
        }
    }

    /**
     * Entries sit in the session under keys built from the context name, for example
     * news:credentials and news:credentials:expiresAt. A hit needs both keys and an expiry still
     * in the future. Otherwise both keys are removed, and the lambda's null turns into an empty
     * Optional.
     */
    private Optional<CredentialValidationResult> getCachedCredentials(HttpServletRequest request, Optional<String> liveContext) {
        // request.getSession() creates a session when none exists, so even a miss leaves a session
        // behind.
        return liveContext.map(context -> {
            var cached = (CredentialValidationResult)
                    request.getSession().getAttribute(context + ":credentials");
            var expiresAt = (Instant)
                    request.getSession().getAttribute(context + ":credentials:expiresAt");
            if (cached != null &&
                    expiresAt != null &&
                    Instant.now().isBefore(expiresAt)) {
                return cached;
            }
            request.getSession().removeAttribute(context + ":credentials");
            request.getSession().removeAttribute(context + ":credentials:expiresAt");

            return null;
        });
    }

    /**
     * Overwrites both keys, so each accepted request on a live context moves the expiry to now
     * plus 300 seconds.
     */
    private void cacheCredentials(HttpServletRequest request, Optional<String> liveContext, CredentialValidationResult cred) {
        liveContext.ifPresent(context -> {
            request.getSession().setAttribute(context + ":credentials", cred);
            request.getSession().setAttribute(context + ":credentials:expiresAt", Instant.now().plusSeconds(SESSION_TIMEOUT));
        });
    }

    /**
     * Accepts only a VALID result that also carries a caller principal and a group set; anything
     * else is empty, which authorizeLive treats as no identity.
     */
    private Optional<CredentialValidationResult> authenticateUser(Credential credential) {
        // Get validation result as Result object
        CredentialValidationResult result = identityStoreHandler.validate(credential);
        if (result == null ||
                result.getStatus() != CredentialValidationResult.Status.VALID) {
            return Optional.empty();
        }
        final CallerPrincipal callerPrincipal = result.getCallerPrincipal();
        final Set<String> callerGroups = result.getCallerGroups();

        if (callerPrincipal == null || callerGroups == null) {
            LOG.severe("Credentials are valid but the validating " +
                    "store has not setup a proper CredentialValidationResult");
            return Optional.empty();
        }
        return Optional.of(result);
    }

    /**
     * A context counts when the regex matches and the segment is either known to liveCache or has
     * a config from readRunner; the cache is asked first, so known contexts skip the readRunner
     * call.
     */
    private Optional<String> liveContext(HttpServletRequest request) {
        String path = request.getRequestURI();
        Matcher matcher = CTX_URL_PATTERN.matcher(path);
        if (matcher.find()) {
            String ctx = matcher.group(1);
            if (liveCache.isLiveContext(ctx)) {
                return Optional.of(ctx);
            }
            MtbLiveConfigDto config = readRunner.getConfig(ctx);
            if (config != null) {
                return Optional.of(ctx);
            }
        }
        return Optional.empty();
    }

    // Checks the URL to see whether it's on a known context and checks
    // the visibility of the context for the caller.
    // If an identity is present the login has been done and the auth will
    // result in a VALID CredentialValidationResult where the identity
    // can be used in further actions through the CallerPrincipal.
    private Optional<CredentialValidationResult> authorizeLive(
            Optional<CredentialValidationResult> identity,
            HttpServletRequest request) {

        // Returning null from map yields an empty Optional, so denied and authentication-required
        // outcomes end as empty, just like non-live requests.
        return liveContext(request).map(liveContext -> {
            LOG.fine("request matches pattern for a live configuration context");

            MtbLiveConfigDto config = readRunner.getConfig(liveContext);
            // Recorded even when null; validateRequest reads it to answer 404 on a protected
            // resource without credentials.
            authState.setLiveConfig(config == null ? null : config.getId());
            if (config != null) {
                LOG.fine("found a matching live configuration: " + config.getId());
                // Check if the client has access to the live context
                switch (accessControlBean.getLiveAccess(identity,
                        clientIp(request), config)) {
                    // The caller name comes from the identity store result when present; callers
                    // without one are still logged in, as Anonymous with LIVE_ACCESS.
                    case ACCESS_GRANTED -> {
                        LOG.fine("access to live configuration: ACCESS_GRANTED");
                        // Don't use the server ticket
                        var caller = identity
                                .map(c -> c.getCallerPrincipal().getName())
                                .orElse("Anonymous");
                        return new CredentialValidationResult(
                                caller,
                                Set.of(Group.LIVE_ACCESS));
                    }
                    case ACCESS_GRANTED_WITH_TICKET -> {
                        // Live client will use a server ticket to get access to the RHS
                        LOG.fine("access to live configuration: ACCESS_GRANTED_WITH_TICKET");
                        // The only difference from ACCESS_GRANTED is this flag in authState; the
                        // returned result is built the same way.
                        authState.setUseServerTicket(true);
                        // However, we still see it as "Anonymous" for our live traffic
                        var caller = identity
                                .map(c -> c.getCallerPrincipal().getName())
                                .orElse("Anonymous");
                        return new CredentialValidationResult(
                                caller,
                                Set.of(Group.LIVE_ACCESS));
                    }
                    case ACCESS_DENIED -> {
                        LOG.fine("access to live configuration: ACCESS_DENIED");
                        // Both refusal cases set the flag validateRequest reads to choose between
                        // redirecting to the identity provider and 401, then fall through to
                        // return null.
                        authState.setRedirectToIdp(false);
                    }
                    case AUTHENTICATION_REQUIRED -> {
                        LOG.fine("access to live configuration: AUTHENTICATION_REQUIRED");
                        authState.setRedirectToIdp(true);
                    }
                }
            } else {
                LOG.fine("No live config found for path: " + request.getRequestURI());
            }
            // We found no reason to redirect to the identity provider, hopefully the
            // Rhino server will deliver a 401.
            return null;
        }).or(() -> {
            LOG.fine("request was not considered part of a live configuration");
            // A non-live config call, we don't care.
            return Optional.empty();
        });
    }

    /**
     * Takes the first non-blank of X-Real-IP, then X-Forwarded-For, then the socket peer address;
     * a header value is taken whole and untrimmed.
     */
    private String clientIp(HttpServletRequest request) {
        String callerIp = request.getHeader("X-Real-IP");
        if (callerIp == null || callerIp.isBlank()) {
            callerIp = request.getHeader("X-Forwarded-For");
            if (callerIp == null || callerIp.isBlank()) {
                callerIp = request.getRemoteAddr();
            }
        }
        return callerIp;
    }

    /**
     * java.util.logging fills {0}-style placeholders in baseMessage from params; the caller then
     * gets 401.
     */
    private AuthenticationStatus failed(HttpMessageContext ctx, String baseMessage,
                                        Object... params) {
        LOG.log(Level.WARNING, baseMessage, params);
        return ctx.responseUnauthorized();
    }
}
