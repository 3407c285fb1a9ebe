/*
 * Fetches icons of the open publication and checks the size and content of each kind of source.
 * The sources are icon URLs, pre-rendered symbols, repository images, public icons fetched by
 * path, and provider icons. png decodes a 200 answer. assertIcon additionally requires a square
 * image of the requested size whose corner pixel differs from the placeholder's.
 */
package se.pelrabex.live.web.it;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static se.pelrabex.live.web.it.PublicationApiIT.API;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * Icons of /open (icons/{size}/{name}, icons/providers/...), one test per kind IconBean and
 * PagesResource handle.
 */
class IconsIT extends JobTest {

    private static final String PROVIDER = "90000000-0000-0000-0000-000000009001";

    /** The PNG of a 200 answer. */
    static BufferedImage png(HttpResponse<byte[]> response) {
        // On failure the body is shown as text, which makes a JSON error readable.
        assertEquals(200, response.statusCode(), new String(response.body()));
        try {
            return ImageIO.read(new ByteArrayInputStream(response.body()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A square icon of the size that is not IconBean's red-cross placeholder. */
    private static void assertIcon(int size, String name) {
        BufferedImage icon = png(getBytes(API + "icons/" + size + "/" + name));
        assertEquals(size, icon.getWidth(), name);
        assertEquals(size, icon.getHeight(), name);
        // Only pixel (0,0) is compared, so a real icon whose corner matched this value would also
        // fail.
        assertNotEquals(0xFFFF0000, icon.getRGB(0, 0), name + " is the placeholder");
    }

    @Test
    void iconUrlIsResized() {
        assertIcon(32, "icon:t16/magnifying_glass.png");
    }

    @Test
    void symbolIconsArePreRendered() throws IOException {
        // The 16 pixel symbol must equal the bundled resource file byte for byte, so it is served
        // as stored.
        assertArrayEquals(Files.readAllBytes(Path.of("src/main/resources/pre-rendered-icons/16/symbol/task.png")),
                getBytes(API + "icons/16/icon:symbol/task").body());
        assertIcon(32, "icon:symbol/person");
    }

    @Test
    void repositoryImageIsResized() {
        assertIcon(20, "mt:image/70000000-0000-0000-0000-000000007001");
    }

    @Test
    void publicIconIsFetchedAndRescaledRetryingAtTheSourceSize() {
        assertIcon(64, "/api/v1/icons/symbol/task");
        // "calendar" exists only in 24: asked at 32, found at the source size 24
        assertIcon(32, "/api/v1/icons/calendar?size=24");
        // Without the size=24 hint, a request for calendar at 32 is not found.
        assertEquals(404, get(API + "icons/32//api/v1/icons/calendar").statusCode());
    }

    @Test
    void providerIconsAtTheGivenSizeOrSixteen() {
        assertIcon(32, "providers/" + PROVIDER + "/logo.png");
        // With no size in the path, the provider icon comes back 16 pixels wide.
        assertEquals(16, png(getBytes(API + "icons/providers/" + PROVIDER + "/logo.png")).getWidth());
    }

    @Test
    void negativeSizeIsBadRequest() {
        HttpResponse<String> response = get(API + "icons/-1/icon:t16/magnifying_glass.png");
        assertEquals(400, response.statusCode());
        // The error body is JSON whose status field repeats the HTTP code.
        assertEquals(400, json(response).get("status").asInt());
    }
}
