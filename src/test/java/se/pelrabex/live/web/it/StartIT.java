/*
 * Checks the deployed app over HTTP and through its server log: the root page and static files,
 * /api/info, the /open index page with its injected scripts, a clean deployment, and the page
 * shown for a publication whose profile is not configured.
 */
package se.pelrabex.live.web.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The deployed program: root pages, version info, and a loaded publication's index page.
 */
class StartIT extends JobTest {

    @Test
    void rootAnswersInvalidUrlPageAndStaticFiles() {
        HttpResponse<String> root = get("/");
        assertEquals(200, root.statusCode());
        // The root is no publication, so it answers 200 with an Invalid URL page, not 404.
        assertTrue(root.body().contains("Invalid URL"), root.body());
        assertEquals(200, getBytes("/favicon.ico").statusCode());
        assertEquals(404, get("/index.html").statusCode());
    }

    @Test
    void infoReportsVersionsAndAnonymousCaller() {
        JsonNode info = json(get("/api/info"));
        // Must equal the live.version system property of the test JVM.
        assertEquals(System.getProperty("live.version"), info.get("liveVersion").asText());
        assertEquals("2026.12-stand-in", info.get("dbVersion").asText());
        assertEquals("Anonymous", info.get("caller").asText());
    }

    @Test
    void loadedPublicationServesIndexWithExtensionScript() {
        HttpResponse<String> page = get("/open");
        assertEquals(200, page.statusCode());
        // Custom HTML and the extension script under the /live context are placed right before
        // </body>.
        assertTrue(page.body().contains("<!--CustomHTML--><script>window.price = \"$5\";</script>"
                + "<script src=\"/live/open/api/extensions.js\"></script></body>"), page.body());
        assertTrue(page.body().contains("href=\"open/api/favicon.ico\""), page.body());
    }

    @Test
    void deployedWithoutError() {
        // Reads payara.log from the log folder and looks for both the success line and the absence
        // of a load failure.
        String log = read(Path.of(System.getProperty("log.dir", "target/logs"), "payara.log"));
        assertTrue(log.contains("live was successfully deployed"));
        assertFalse(log.contains("Exception while loading the app"));
    }

    @Test
    void invalidProfileAnswersNotConfiguredPage() {
        assertTrue(get("/invalid").body().contains("Publish profile not configured"));
    }
}
