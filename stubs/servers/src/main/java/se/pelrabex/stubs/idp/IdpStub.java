// Stands in for the IdP (the sign-in service the live web app trusts) in local runs and job tests.
// It is not the real service: it hands out signed tokens to anyone who asks, without a password.
//
//   GET /idp-web/ws/api/v1/keys   -> {"public-key": "-----BEGIN PUBLIC KEY-----\n<base64 X.509>\n-----END PUBLIC KEY-----"}
//   GET /token?user=alice&groups=LIVE_READERS,Other[&issuer=other][&foreignKey=true][&expiresIn=<seconds>]
//                                 -> an RS256 JWT as text/plain, to send as "Authorization: Bearer <token>"
//   GET /?return_url=<url>        -> a plain HTML sign-in page (the app redirects here when sign-in is needed)
//
// Usage: java ... se.pelrabex.stubs.idp.IdpStub [port]   (default port 9091)
package se.pelrabex.stubs.idp;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class IdpStub {

    /** The issuer the app requires (IssuerProducer). */
    public static final String ISSUER = "idp.example";

    private static final ObjectMapper JSON = new ObjectMapper();

    private final KeyPair keyPair;
    /** A second key pair, unknown to the app, for tokens that must be rejected. */
    private final KeyPair foreignKeyPair;

    private IdpStub() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        this.keyPair = generator.generateKeyPair();
        this.foreignKeyPair = generator.generateKeyPair();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9091;
        IdpStub stub = new IdpStub();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", stub::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("IdP stand-in listening on http://localhost:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            if (!"GET".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "text/plain", "Only GET");
            } else if (path.equals("/idp-web/ws/api/v1/keys")) {
                send(exchange, 200, "application/json",
                        JSON.writeValueAsString(Map.of("public-key", pem(keyPair))));
            } else if (path.equals("/token")) {
                String user = query.get("user");
                if (user == null || user.isBlank()) {
                    send(exchange, 400, "text/plain", "Parameter user is required");
                    return;
                }
                send(exchange, 200, "text/plain", token(query));
            } else if (path.equals("/") || path.isEmpty()) {
                send(exchange, 200, "text/html", signInPage(query.get("return_url")));
            } else {
                send(exchange, 404, "text/plain", "Not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Mints a token with the claims LiveIdentityStore reads (see auth/Constants.java). */
    private String token(Map<String, String> query) throws Exception {
        String user = query.get("user");
        long now = Instant.now().getEpochSecond();
        long expiresIn = Long.parseLong(query.getOrDefault("expiresIn", "3600"));

        Map<String, Object> header = new LinkedHashMap<>();
        header.put("alg", "RS256");
        header.put("typ", "JWT");

        Map<String, Object> claims = new LinkedHashMap<>();
        claims.put("iss", "other".equals(query.get("issuer")) ? "other.example" : ISSUER);
        claims.put("sub", user);
        claims.put("login-name", query.getOrDefault("email", user + "@example.com"));
        claims.put("user-first-name", query.getOrDefault("firstName", capitalize(user)));
        claims.put("user-last-name", query.getOrDefault("lastName", "Tester"));
        claims.put("groups", query.getOrDefault("groups", ""));
        claims.put("iat", now);
        claims.put("exp", now + expiresIn);

        String signingInput = base64Url(JSON.writeValueAsBytes(header)) + "."
                + base64Url(JSON.writeValueAsBytes(claims));
        PrivateKey key = "true".equals(query.get("foreignKey"))
                ? foreignKeyPair.getPrivate() : keyPair.getPrivate();
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(key);
        signature.update(signingInput.getBytes(StandardCharsets.US_ASCII));
        return signingInput + "." + base64Url(signature.sign());
    }

    private static String pem(KeyPair pair) {
        String body = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
                .encodeToString(pair.getPublic().getEncoded());
        // KeyProducer decodes the text between header and footer with the basic decoder, which
        // rejects line breaks, so the key body is one line.
        body = body.replace("\n", "");
        return "-----BEGIN PUBLIC KEY-----" + body + "-----END PUBLIC KEY-----";
    }

    private static String signInPage(String returnUrl) {
        String target = returnUrl == null ? "" : escape(returnUrl);
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>Sign in (IdP stand-in)</title></head>\n"
                + "<body><h1>Sign in</h1>\n"
                + "<p>This is the IdP stand-in. A real IdP would ask for your credentials here.</p>\n"
                + "<p>Return URL: <code id=\"return-url\">" + target + "</code></p>\n"
                + "<p>Get a token with <code>GET /token?user=alice&amp;groups=LIVE_READERS</code> "
                + "and send it as <code>Authorization: Bearer &lt;token&gt;</code>.</p>\n"
                + "</body></html>\n";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String capitalize(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return result;
        }
        for (String part : rawQuery.split("&")) {
            int eq = part.indexOf('=');
            String name = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            result.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
