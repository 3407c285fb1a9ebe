package se.pelrabex.live.web.it;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The background refresh (every 10 s, quiet period 5 s, max wait 20 s): edits the sample data the
 * mt-backend stand-in reads and waits for the app to follow. Runs last; every file it edits gets
 * its original content back.
 */
@Order(Integer.MAX_VALUE)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RefreshIT extends JobTest {

    /**
     * These four files are the only ones any test here edits, and all are saved before the first
     * edit.
     */
    private static final Path PUBLICATIONS = SAMPLE.resolve("publications.json");
    private static final Path PROFILES = SAMPLE.resolve("profiles.json");
    private static final Path MODELS = SAMPLE.resolve("models.json");
    private static final Path LAYOUT = SAMPLE.resolve("profiles/sample/layout.json");
    /**
     * Filled once by keepOriginals and read by restoreOriginals.
     */
    private static final Map<Path, String> ORIGINALS = new LinkedHashMap<>();
    /** New for each run: a publication removed by an earlier run stays cached until the next tick. */
    private static final int ID = 1000 + (int) (System.currentTimeMillis() / 1000 % 9000);

    @BeforeAll
    static void keepOriginals() {
        // The text is read before any edit, so each file's content as it stood when this class
        // started is what gets restored.
        List.of(PUBLICATIONS, PROFILES, MODELS, LAYOUT).forEach(file -> ORIGINALS.put(file, read(file)));
    }

    @AfterAll
    static void restoreOriginals() {
        ORIGINALS.forEach((file, content) -> {
            // The full text is compared, and a file is rewritten only if a test left it changed.
            if (!read(file).equals(content)) {
                write(file, content);
            }
        });
    }

    @Test
    @Order(1)
    void addedPublicationLoadsWithoutRestart() {
        editPublications(list -> list.add(copyOfOpen(ID, "/refresh" + ID)));
        // Right after the edit the context root answers with a loading page rather than 404.
        assertTrue(get("/refresh" + ID).body().contains("The publication is loading"));
        // The index page counts as ready once it references the extension script.
        await("index page", () -> get("/refresh" + ID).body().contains("/api/extensions.js"));
        Path log = Path.of(System.getProperty("log.dir", "target/logs"), "mt-backend.log");
        // The copy's model context is 100 + ID; for example, ID 4321 waits for "model context
        // 4421". ID lies between 1000 and 9999.
        await("search index rebuild", () -> read(log).contains(
                "search/index rebuild for model context " + (100 + ID) + ": {\"languages\":"));
    }

    /**
     * Listed first, a publication whose profile gives a 500 must not hold back the others; a matrix
     * field with a key that is no UUID is dropped and does not stop the profile.
     */
    @Test
    @Order(2)
    void changedRepositoryIsReloadedWhileAnotherPublicationFails() {
        // Profile 3 points to a folder that does not exist, so /broken cannot load.
        edit(PROFILES, profiles -> ((ObjectNode) profiles).put("3", "no-such-folder"));
        editPublications(list -> list.insert(0, copyOfOpen(9, "/broken").put("profile", 3)));
        String models = read(MODELS);
        String changed = models.replaceFirst("\"Process map\"", "\"Process map, changed\"");
        // Fails at once if the sample lacks the title, rather than waiting 60 s in await.
        assertNotEquals(models, changed);
        write(MODELS, changed);
        write(LAYOUT, read(LAYOUT).replace("\"matrixKey\": \"60000000-0000-0000-0000-000000006001\",",
                "\"matrixKey\": \"not-a-matrix\","));

        // The P0 prefix with the new title shows that the repository was reloaded despite the
        // broken publication and the bad matrix key.
        await("new title", () -> get("/open/api/model-tree").body().contains("P0 Process map, changed"));
        assertTrue(get("/broken").body().contains("Publish profile not configured"));
    }

    @Test
    @Order(3)
    void removedPublicationIsDropped() {
        // Removes the entry that the first test added; indexOf throws if it is already gone.
        editPublications(list -> list.remove(indexOf(list, ID)));
        // Both the index page and the API of the removed context root must answer 404.
        await("404", () -> get("/refresh" + ID).statusCode() == 404
                && get("/refresh" + ID + "/api/model-tree").statusCode() == 404);
    }

    /**
     * Copies publication id 1, the /open one, then overwrites its id, contextRoot and
     * modelContext, with modelContext set to 100 + id.
     */
    private static ObjectNode copyOfOpen(int id, String contextRoot) {
        ArrayNode list = (ArrayNode) readJson(PUBLICATIONS);
        // deepCopy keeps the returned node apart from the list it came from.
        return ((ObjectNode) list.get(indexOf(list, 1)).deepCopy())
                .put("id", id).put("contextRoot", contextRoot).put("modelContext", 100 + id);
    }

    private static int indexOf(ArrayNode publications, int id) {
        for (int i = 0; i < publications.size(); i++) {
            // path() returns a missing node for an entry without id, and asInt turns that into 0,
            // so such entries never match.
            if (publications.get(i).path("id").asInt() == id) {
                return i;
            }
        }
        // Throws rather than returning -1, so a missing publication fails the test at once.
        throw new IllegalStateException("no publication " + id);
    }

    private static void editPublications(Consumer<ArrayNode> change) {
        edit(PUBLICATIONS, list -> change.accept((ArrayNode) list));
    }

    private static void edit(Path file, Consumer<JsonNode> change) {
        JsonNode json = readJson(file);
        change.accept(json);
        // The whole file is rewritten in Jackson's pretty format, whatever layout it had before.
        write(file, json.toPrettyString());
    }

    private static JsonNode readJson(Path file) {
        try {
            return JSON.readTree(read(file));
        } catch (IOException e) {
            // Wrapped unchecked so the helper can be used inside lambdas.
            throw new IllegalStateException(e);
        }
    }

    /** Polls every half second for up to 60 s. */
    private static void await(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 60_000;
        // The condition is tested before any sleep, so one that is already true returns at once;
        // fail throws and ends the loop.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("waited 60 s for " + what);
            }
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
