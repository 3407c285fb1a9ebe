/*
 * Shared helpers for tests that call the running live web application over HTTP. Addresses come
 * from system properties with local defaults. awaitPublications blocks before each test class
 * until the last publication has loaded. get, getBytes and postJson build requests through request
 * and send them with one client that does not follow redirects, so tests see 3xx codes and
 * Location headers. I/O and interrupt failures are rethrown unchecked, so test methods and lambdas
 * need no throws clause.
 */
package se.pelrabex.live.web.it;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;

/**
 * Base of the job tests: they call the program that run.sh started (live.war in Payara Micro with
 * the stand-ins) over HTTP.
 */
public abstract class JobTest {

    protected static final String LIVE = System.getProperty("live.url", "http://localhost:8080/live");
    protected static final String IDP = System.getProperty("idp.url", "http://localhost:9091");
    /** The sample repository that the mt-backend stand-in reads at each request. */
    protected static final Path SAMPLE = Path.of(System.getProperty("sample.dir", "stubs/sample"));
    /**
     * One shared mapper parses response bodies for json and for the subclasses.
     */
    protected static final ObjectMapper JSON = new ObjectMapper();
    /**
     * Because redirects are never followed, 302 and 303 answers reach the assertions.
     */
    protected static final HttpClient HTTP = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NEVER).build();

    /** Publications load one after the other in id order; /invalid (id 7) comes last. */
    @BeforeAll
    static void awaitPublications() throws InterruptedException {
        // It polls once a second for at most 60 tries; if time runs out it returns without failing
        // and the tests run anyway.
        for (int i = 0; i < 60 && !get("/invalid").body().contains("Publish profile not configured"); i++) {
            Thread.sleep(1000);
        }
    }

    /** GET {@code path} (relative to /live, or a full URL) with optional header name/value pairs. */
    protected static HttpResponse<String> get(String path, String... headers) {
        return send(request(path, headers).GET().build());
    }

    protected static HttpResponse<byte[]> getBytes(String path, String... headers) {
        // Same unchecked wrapping as send, but the body stays as raw bytes for images.
        try {
            return HTTP.send(request(path, headers).GET().build(), HttpResponse.BodyHandlers.ofByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static HttpResponse<String> postJson(String path, String json, String... headers) {
        return send(request(path, headers).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(json)).build());
    }

    protected static JsonNode json(HttpResponse<String> response) {
        try {
            return JSON.readTree(response.body());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A token minted by the IdP stand-in, e.g. {@code token("user=alice&groups=LIVE_READERS")}. */
    protected static String token(String query) {
        return send(HttpRequest.newBuilder(URI.create(IDP + "/token?" + query)).GET().build()).body().trim();
    }

    /**
     * read and write wrap Files so that tests can edit sample files, rethrowing I/O errors
     * unchecked.
     */
    protected static String read(Path file) {
        try {
            return Files.readString(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    protected static void write(Path file, String content) {
        try {
            Files.writeString(file, content);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static HttpRequest.Builder request(String path, String... headers) {
        // A path starting with http is used as a full URL; anything else is appended to LIVE, so
        // "/open" becomes LIVE + "/open".
        HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : LIVE + path));
        // Headers are read in name/value pairs; an odd last element is ignored because i + 1 must
        // stay in range.
        for (int i = 0; i + 1 < headers.length; i += 2) {
            builder.header(headers[i], headers[i + 1]);
        }
        return builder;
    }

    private static HttpResponse<String> send(HttpRequest request) {
        try {
            return HTTP.send(request, HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
