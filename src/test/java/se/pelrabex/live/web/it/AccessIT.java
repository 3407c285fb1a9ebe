package se.pelrabex.live.web.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.CookieManager;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

import org.junit.jupiter.api.Test;

/**
 * Access to a publication (LiveAuthMechanism): each kind of access control, on a page and on an
 * API call; the session cache of credentials, CORS and unknown publications.
 */
class AccessIT extends JobTest {

    /** The OIDC publication's callbackURL (sample data) points at Payara's HTTPS port. */
    private static final String HTTPS_LIVE = "https://localhost:8181/live";

    /** The statuses of a publication's page and of its layout.js, e.g. "200 200". */
    private static String statuses(String publication, String... headers) {
        // Both requests carry the same headers, so one call checks a page route and an API route
        // under identical credentials.
        return get("/" + publication, headers).statusCode() + " "
                + get("/" + publication + "/api/layout.js", headers).statusCode();
    }

    /**
     * Returns one name/value pair for the varargs headers of get.
     */
    private static String[] bearer(String tokenQuery) {
        return new String[] {"Authorization", "Bearer " + token(tokenQuery)};
    }

    @Test
    void openIsServedToAnyone() {
        assertEquals("200 200", statuses("open"));
    }

    @Test
    void ipRangeServesClientAddressesInsideOnly() {
        assertEquals("200 200", statuses("iplocal"));
        assertEquals("401 401", statuses("ipother"));
        // A client address given in X-Real-IP or X-Forwarded-For replaces the connecting address:
        // outside the range it shuts iplocal, and inside it opens ipother.
        assertEquals("401 401", statuses("iplocal", "X-Real-IP", "10.1.1.7"));
        assertEquals("200 200", statuses("ipother", "X-Forwarded-For", "10.1.1.7"));
    }

    @Test
    void adGroupServesMembersAndSendsCallersWithoutValidTokenToTheIdp() {
        assertEquals("200 200", statuses("group", bearer("user=alice&groups=Other,LIVE_READERS")));
        // A valid token without the required group is refused with 401 rather than redirected.
        assertEquals("401 401", statuses("group", bearer("user=bob&groups=Other")));
        // With no token at all, the caller is redirected (302) to the IdP instead.
        assertEquals("302 302", statuses("group"));
        String location = get("/group/api/layout.js").headers().firstValue("Location").orElse("");
        // The return_url points back at the exact API path that was requested.
        assertTrue(location.startsWith(IDP + "?return_url=http://")
                && location.endsWith("/live/group/api/layout.js"), location);
        assertEquals(302, get("/group", bearer("user=alice&groups=LIVE_READERS&foreignKey=true")).statusCode());
        assertEquals(302, get("/group", bearer("user=alice&groups=LIVE_READERS&issuer=other")).statusCode());
    }

    @Test
    void withoutAccessControlOnlyCallersWithValidTokenAreServed() {
        // The ticket publication needs only some valid token, with no group.
        assertEquals("200 200", statuses("ticket", bearer("user=bob")));
        assertEquals("401 401", statuses("ticket"));
    }

    @Test
    void oidcSignsInAtTheProviderAndServesThePublication() throws Exception {
        // An anonymous API call to the OIDC publication redirects to the mock provider's authorize
        // endpoint.
        assertTrue(get("/oidc/api/layout.js").headers().firstValue("Location").orElse("")
                .startsWith("http://localhost:9092/default/authorize?"));
        // The client keeps cookies and follows redirects across hosts, so the session cookie set
        // at the callback goes along on later requests.
        HttpClient browser = HttpClient.newBuilder().cookieHandler(new CookieManager())
                .followRedirects(HttpClient.Redirect.ALWAYS).sslContext(trustingLocalhost()).build();
        // Following the redirect chain ends on the provider's sign-in form, and login.uri() is the
        // address the form is posted back to.
        HttpResponse<String> login = browser.send(HttpRequest.newBuilder(URI.create(HTTPS_LIVE + "/oidc")).build(),
                HttpResponse.BodyHandlers.ofString());
        assertTrue(login.body().contains("Mock OAuth2 Server Sign-in"), login.body());
        // Submitting the login form ends, through the callback, on the page
        HttpResponse<String> page = browser.send(HttpRequest.newBuilder(login.uri())
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("username=carol")).build(),
                HttpResponse.BodyHandlers.ofString());
        // After the callback, the final URI is the publication page that the flow started from.
        assertEquals(URI.create(HTTPS_LIVE + "/oidc"), page.uri());
        assertEquals(200, page.statusCode());
        // The same client then gets the API call through its session alone, without a token.
        assertEquals(200, browser.send(HttpRequest.newBuilder(URI.create(HTTPS_LIVE + "/oidc/api/layout.js")).build(),
                HttpResponse.BodyHandlers.ofString()).statusCode());
    }

    @Test
    void credentialsAreKeptInTheSessionPerPublication() {
        // Only the name=value part of Set-Cookie is kept, to send back as a Cookie header.
        String cookie = get("/group", bearer("user=alice&groups=LIVE_READERS")).headers()
                .firstValue("Set-Cookie").orElseThrow().split(";")[0];
        assertEquals("200 200", statuses("group", "Cookie", cookie));
        // Credentials are held per publication, so the session from group grants nothing on
        // ticket.
        assertEquals(401, get("/ticket", "Cookie", cookie).statusCode());
    }

    @Test
    void idpOriginGetsCorsHeadersAndPreflightNeedsNoCredentials() throws Exception {
        // Even a refused call from the IdP origin carries CORS headers, so the IdP's page can read
        // the 401.
        HttpResponse<String> denied = get("/ticket/api/layout.js", "Origin", IDP);
        assertEquals(401, denied.statusCode());
        assertEquals(IDP, denied.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
        assertEquals("true", denied.headers().firstValue("Access-Control-Allow-Credentials").orElse(null));
        // The preflight OPTIONS request carries no credentials and must still get 200.
        HttpResponse<Void> preflight = HTTP.send(HttpRequest.newBuilder(URI.create(LIVE + "/ticket/api/layout.js"))
                .header("Origin", IDP).header("Access-Control-Request-Method", "GET")
                .method("OPTIONS", HttpRequest.BodyPublishers.noBody()).build(), HttpResponse.BodyHandlers.discarding());
        assertEquals(200, preflight.statusCode());
        assertEquals(IDP, preflight.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
        // a foreign site may not read a signed-in visitor's responses
        HttpResponse<String> foreign = get("/open/api/layout.js", "Origin", "https://portal.example");
        // The open publication is served, but no Allow-Origin header is added for an origin other
        // than the IdP.
        assertEquals(200, foreign.statusCode());
        assertTrue(foreign.headers().firstValue("Access-Control-Allow-Origin").isEmpty());
    }

    @Test
    void unknownPublicationIsNotFound() {
        // Both the page route and the API route answer 404 for an unknown publication name.
        assertEquals("404 404", statuses("nosuch"));
    }

    /** Trusts any certificate of localhost (Payara's self-signed one); other hosts get the default checks. */
    private static SSLContext trustingLocalhost() throws Exception {
        // Initialising with a null KeyStore selects the platform's default trust store, and its
        // first manager serves as the delegate.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        X509ExtendedTrustManager system = (X509ExtendedTrustManager) factory.getTrustManagers()[0];
        X509ExtendedTrustManager localhost = new X509ExtendedTrustManager() {
            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
                    throws CertificateException {
                // Only this SSLEngine overload, the one used by java.net.http, skips checking when
                // the peer host is localhost; for other hosts it delegates.
                if (!"localhost".equals(engine.getPeerHost())) {
                    system.checkServerTrusted(chain, authType, engine);
                }
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket)
                    throws CertificateException {
                // The socket and plain overloads, and every client check, pass straight to the
                // default manager.
                system.checkServerTrusted(chain, authType, socket);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                system.checkServerTrusted(chain, authType);
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine)
                    throws CertificateException {
                system.checkClientTrusted(chain, authType, engine);
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket)
                    throws CertificateException {
                system.checkClientTrusted(chain, authType, socket);
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                system.checkClientTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return system.getAcceptedIssuers();
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean the context presents no client certificate, and a null random
        // source takes the default.
        context.init(null, new TrustManager[] {localhost}, null);
        return context;
    }
}
