/*
 * Builds the pac4j security configuration for a live publication on demand, working from the
 * request URI. build takes the path segment after /live/ as the publication name and reads that
 * publication's live configuration through ReadRunnerBean. Only when the access type is OIDC does
 * it create an OidcClient from the JSON access data. Results are kept in a static per-publication
 * cache that is shared by all request-scoped instances until clearCache empties it.
 */
package se.pelrabex.live.web.auth;

import com.nimbusds.oauth2.sdk.pkce.CodeChallengeMethod;

import jakarta.enterprise.context.RequestScoped;
import jakarta.inject.Inject;
import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpServletRequest;

import java.io.StringReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pac4j.core.config.Config;
import org.pac4j.core.config.ConfigFactory;
import org.pac4j.core.http.ajax.DefaultAjaxRequestResolver;
import org.pac4j.core.http.callback.NoParameterCallbackUrlResolver;
import org.pac4j.oidc.client.OidcClient;
import org.pac4j.oidc.config.OidcConfiguration;

import se.pelrabex.live.web.beans.ReadRunnerBean;
import se.pelrabex.mt.backend.dto.live.MtbLiveAccessControlDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveConfigDto;

@RequestScoped
public class LiveOidcConfigFactory implements ConfigFactory {
    /**
     * Static so that it outlives each request-scoped instance. It maps a publication name to its
     * Config and holds only publications that resolved to an OIDC client.
     */
    private static final Map<String, Config> CONFIG_CACHE = new ConcurrentHashMap<>();
    @Inject
    private ReadRunnerBean readRunner;
    @Inject
    private HttpServletRequest request;

    public static void clearCache() {
        CONFIG_CACHE.clear();
    }

    @Override
    public Config build(Object... parameters) {
        // Without an injected request there is no URI to read a publication from, so no Config is
        // built.
        if (request == null) {
            return null;
        }

        try {
            final var publication = extractPublicationFromUri(request.getRequestURI());
            if (publication == null) {
                return null;
            }
            return buildConfig(publication);
        } catch (Exception e) {
            // Failures to read the configuration or parse the access data are logged here and
            // turned into a null Config instead of being propagated.
            Logger.getLogger(getClass().getName())
                    .log(Level.WARNING, "Failed to build config", e);
        }

        return null;
    }

    /**
     * Uses find, so the first match anywhere in the URI counts: "/app/live/news/callback" yields
     * "news". A URI without "/live/" followed by a non-empty segment yields null.
     */
    private String extractPublicationFromUri(String uri) {
        final var pattern = Pattern.compile("/live/([^/]+)");
        final var matcher = pattern.matcher(uri);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    private Config buildConfig(String publication) {
        // A null from the mapping function stores no entry, so a publication without OIDC is
        // looked up again on each request. An exception inside the function propagates to build
        // and also leaves the cache unchanged.
        return CONFIG_CACHE.computeIfAbsent(publication, pub -> {
            final var liveConfig = readRunner.getConfig(publication);
            if (liveConfig == null) {
                return null;
            }

            final var accessControl = liveConfig.getAccessControl();
            // The comparison is exact and case-sensitive, so "oidc" gives no client.
            if (accessControl == null || !"OIDC".equals(accessControl.getAccessType())) {
                return null;
            }

            // clientId, clientSecret, discoveryURI and callbackURL must be present as strings, or
            // parsing throws. A missing scope key or a JSON null selects "openid".
            final var settings = Json.createReader(new StringReader(accessControl.getAccessData()))
                    .readObject();
            final var oidcConfig = new OidcConfiguration();
            oidcConfig.setClientId(settings.getString("clientId"));
            oidcConfig.setSecret(settings.getString("clientSecret"));
            oidcConfig.setDiscoveryURI(settings.getString("discoveryURI"));
            oidcConfig.setScope(!settings.containsKey("scope") || settings.isNull("scope") ? "openid" : settings.getString("scope"));

            // Settings for OpenID Connect Authorization Code Flow with PKCE and Nonce Security
            oidcConfig.setUseNonce(true);
            oidcConfig.setResponseType("code");
            oidcConfig.setPkceMethod(CodeChallengeMethod.S256);
            oidcConfig.setExpireSessionWithToken(false);

            final var client = new OidcClient(oidcConfig);
            client.setName(publication);
            client.setCallbackUrl(settings.getString("callbackURL"));
            // The callback URL from the access data is used as is, with no client-name parameter
            // appended.
            client.setCallbackUrlResolver(new NoParameterCallbackUrlResolver());

            final var ajaxResolver = new DefaultAjaxRequestResolver();
            // For AJAX requests the redirection URL is sent as a header, so the calling script can
            // follow it.
            ajaxResolver.setAddRedirectionUrlAsHeader(true);
            client.setAjaxRequestResolver(ajaxResolver);

            return new Config(client);
        });
    }
}
