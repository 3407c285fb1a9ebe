/*
 * Exercises the publication API under /open/api/ with the inherited HTTP helpers, checking status
 * codes, headers and JSON against the sample data. Most answers go through ok(), which asserts a
 * 200 and parses the body. The refresh test counts lines in the mt-backend log before and after
 * the call, so it does not depend on rebuilds logged by earlier tests. Endpoints are addressed by
 * index and fixed ids, so the order and ids in the sample files are part of what is checked.
 */
package se.pelrabex.live.web.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The publication API of /open (PagesResource): layout, translations, model tree, models,
 * summaries, documents, search, images, extensions, refresh; unknown and invalid publications.
 */
class PublicationApiIT extends JobTest {

    /**
     * Prefix for the sample publication whose context root is /open; each test appends the
     * endpoint name.
     */
    static final String API = "/open/api/";

    /** A 200 answer's JSON. */
    static JsonNode ok(HttpResponse<String> response) {
        // The body is the failure message, so a wrong status shows the server's error page or JSON
        // in the report.
        assertEquals(200, response.statusCode(), response.body());
        return json(response);
    }

    /** How often the mt-backend stand-in's log holds the text. */
    static long backendLogCount(String text) {
        // The log.dir system property names the log folder, with target/logs when it is unset; the
        // whole file is read each time, so the count is cumulative and callers compare before and
        // after.
        String log = read(Path.of(System.getProperty("log.dir", "target/logs"), "mt-backend.log"));
        // Pattern.quote makes the colon and any regex signs in the text match literally;
        // results().count() counts non-overlapping hits.
        return Pattern.compile(Pattern.quote(text)).matcher(log).results().count();
    }

    @Test
    void layoutIsBroughtUpToDateWithPreviewOff() {
        JsonNode layout = ok(get(API + "layout.js"));
        assertFalse(layout.get("preview").asBoolean());
        // JSON Pointer to the first menu's items; items below are picked by position, so
        // reordering the sample layout breaks these checks.
        JsonNode items = layout.at("/menus/0/items");
        // model title and prefix from the repository; an old-style class name resolved
        assertEquals("Process map", items.at("/0/titles/en_GB").asText());
        assertEquals("P0", items.at("/0/prefix").asText());
        assertEquals("se.pelrabex.live.web.dto.pages.layout.menuitemsettings.PagesModelMenuItemSettingsDto",
                items.at("/1/settings/class").asText());
        assertEquals("All models", items.at("/3/titles/en_GB").asText());
        // a list shown as sub-menu holds its rows; a matrix item gets the matrix title
        assertEquals("submenu", items.at("/4/type").asText());
        assertEquals("deliver-goods", items.at("/4/settings/items/1/settings/objectRef").asText());
        assertEquals("10000000-0000-0000-0000-000000001001", items.at("/4/settings/items/1/settings/owningModelUUID").asText());
        assertEquals("Aktiviteter per process", items.at("/5/titles/sv_SE").asText());
        assertEquals("Background", layout.at("/layers/1/titles/sv_SE").asText());
        assertEquals(2, layout.get("includedLanguages").size());
    }

    @Test
    void translationsAddDefaultKeysAndFillMissingLocalesFromEnglish() {
        JsonNode translations = ok(get(API + "translations.js"));
        assertEquals("Exempelpublicering", translations.at("/app.title/sv_SE").asText());
        assertEquals("Modeller", translations.at("/models/sv_SE").asText());
        // The sample has no Swedish noResults text, so the English one is expected under sv_SE.
        assertEquals("Nothing found", translations.at("/noResults/sv_SE").asText());
    }

    @Test
    void colorSchemeIsServed() {
        assertEquals("#88cc88", ok(get(API + "colorscheme")).at("/symbolTransformers/role_person/color").asText());
    }

    @Test
    void modelTreeChildrenAndPathByUuidOrWebIdWithPrefixes() {
        JsonNode tree = ok(get(API + "model-tree"));
        // children is keyed by parent UUID; index 1 is that parent's second child, whose title
        // carries its P2 prefix.
        assertEquals("P2 Delivery", tree.at("/children/10000000-0000-0000-0000-000000001001/1/titles/en_GB").asText());
        // The node may be given by web id (sales) as well as by UUID.
        assertEquals("P1.1 Invoicing", ok(get(API + "model-tree/nodes/sales/children")).at("/0/titles/en_GB").asText());
        // The path runs from the root down to the node itself: ...1001, then ...1002, then
        // ...1004.
        assertEquals(List.of("10000000-0000-0000-0000-000000001001", "10000000-0000-0000-0000-000000001002",
                        "10000000-0000-0000-0000-000000001004"),
                JSON.convertValue(ok(get(API + "model-tree/nodes/10000000-0000-0000-0000-000000001004/path")).get("path"), List.class));
        // An unknown node gives 404 both as the HTTP status and in the JSON body's status field.
        HttpResponse<String> unknown = get(API + "model-tree/nodes/nope/path");
        assertEquals(404, unknown.statusCode());
        assertEquals(404, json(unknown).get("status").asInt());
    }

    @Test
    void modelHasLayoutsStylesAndResolvedDescriptions() {
        JsonNode model = ok(get(API + "models/start.js"));
        // The layout coordinates must be JSON numbers, not strings; the layout is printed on
        // failure.
        assertTrue(model.at("/layout/left").isNumber(), model.get("layout").toString());
        assertTrue(model.at("/objects/0/layout/right").isNumber());
        String description = model.at("/objects/0/descriptions/30000000-0000-0000-0000-000000003003/contents/en_GB").asText();
        // A model link becomes a button whose data-object holds HTML-escaped JSON, with &quot;
        // standing for each double quote.
        assertTrue(description.contains("<button type=\"button\" data-object=\"{&quot;type&quot;:&quot;MODEL&quot;,&quot;modelUuid&quot;:&quot;sales&quot;}\""), description);
        assertTrue(description.contains("<span>Old sales</span>"), description);
        // An embedded image is inlined as a base64 PNG data URL.
        assertTrue(description.contains("<img src=\"data:image/png;base64,"), description);
        // 2001: colour scheme HSB, decorator "$Priority = High" per locale
        JsonNode styles = model.at("/vertices/0/styles");
        // Compared with a 1e-6 tolerance because h is a double.
        assertEquals(0.58, styles.at("/hsbTransform/h").asDouble(), 1e-6);
        assertEquals("#ff4444", styles.at("/override/sv_SE/rgbTransform").asText());
        assertEquals("#ffffff", styles.at("/override/en_GB/fontColor").asText());
        // 2002 has attribute values for en_GB only: "Cost > 200" matches there, sv_SE gets nothing
        JsonNode override = model.at("/vertices/1/styles/override");
        assertTrue(override.has("en_GB") && !override.has("sv_SE"), override.toString());
    }

    @Test
    void summariesAnswerPerIdWithStatus200() {
        // One 200 answer maps each requested id to its summary, or to an object whose statusCode
        // is 404 for an unknown id and 400 for the malformed bad!id.
        JsonNode models = ok(postJson(API + "model-summary", "[\"sales\",\"10000000-0000-0000-0000-000000001002\",\"nope\",\"bad!id\"]"));
        assertEquals("P1", models.at("/sales/prefix").asText());
        assertEquals("P1", models.at("/10000000-0000-0000-0000-000000001002/prefix").asText());
        assertEquals(404, models.at("/nope/statusCode").asInt());
        assertEquals(400, models.at("/bad!id/statusCode").asInt());
        // Object summaries follow the same rule; an object is found by UUID or by web id
        // (customer).
        JsonNode objects = ok(postJson(API + "object-summary", "[\"20000000-0000-0000-0000-000000002003\",\"customer\",\"nope\",\"bad!id\"]"));
        assertEquals("icon:symbol/person", objects.at("/20000000-0000-0000-0000-000000002003/icon").asText());
        assertEquals("icon:symbol/person", objects.at("/customer/icon").asText());
        assertEquals(404, objects.at("/nope/statusCode").asInt());
        assertEquals(400, objects.at("/bad!id/statusCode").asInt());
    }

    @Test
    void resolvedDocumentsHaveTheirLinksFixed() {
        // Source mt.documents comes from the path; the body names the document keys and a language
        // UUID.
        JsonNode documents = ok(postJson(API + "documents/sources/mt.documents/documents/resolve",
                "{\"documentKeys\":[\"80000000-0000-0000-0000-000000008001\"],\"language\":\"11111111-1111-1111-1111-111111111111\"}"));
        // Second metadata column of the first document; its data holds the editable HTML after
        // link fixing.
        JsonNode content = documents.at("/0/metadata/1");
        assertEquals("mt.editableDocument", content.get("id").asText());
        assertTrue(content.get("data").asText().contains("data-title=\"Receive order\""), content.toString());
        // No OBJECT: reference may be left in the resolved HTML.
        assertFalse(content.get("data").asText().contains("OBJECT:"), content.toString());
    }

    @Test
    void searchFindsHitsRejectsBadLocaleAndAnswers503WhenBackendFails() {
        // l gives the locale; the first hit must be the model with web id sales.
        assertEquals("sales", ok(get(API + "search?q=sales&l=en_GB")).at("/0/id").asText());
        HttpResponse<String> badLocale = get(API + "search?q=sales&l=de_DE");
        assertEquals(400, badLocale.statusCode());
        assertEquals("Invalid locale", json(badLocale).get("message").asText());
        // the stand-in rejects an unterminated phrase, as a search backend does
        HttpResponse<String> failed = get(API + "search?q=%22sales&l=en_GB");
        assertEquals(503, failed.statusCode());
        // Retry-After is in seconds, so a client is told to try again after 10 s.
        assertEquals("10", failed.headers().firstValue("Retry-After").orElse(""));
    }

    @Test
    void imageBannerAndFavicon() {
        // The answer is decoded as an image via IconsIT.png and only its size is checked.
        assertEquals(120, IconsIT.png(getBytes(API + "image/70000000-0000-0000-0000-000000007001.png")).getWidth());
        // the 800x200 profile banner fits 200x60, and 400x120 at 2x
        assertEquals(50, IconsIT.png(getBytes(API + "banner.png")).getHeight());
        assertEquals(100, IconsIT.png(getBytes(API + "banner@2x.png")).getHeight());
        HttpResponse<byte[]> favicon = getBytes(API + "favicon.ico");
        assertEquals(200, favicon.statusCode());
        assertEquals("image/x-icon", favicon.headers().firstValue("Content-Type").orElse(""));
    }

    @Test
    void extensionScriptsAndResourcesByExtension() {
        assertTrue(get(API + "extensions.js").body().contains("window.sampleExtensionLoaded = true;"));
        // The content type follows the file extension; getBytes is used for the PNG because its
        // body is binary.
        assertEquals("text/css", get(API + "extensions/resources/sample/extension.css").headers().firstValue("Content-Type").orElse(""));
        assertEquals("image/png", getBytes(API + "extensions/resources/sample/marker.png").headers().firstValue("Content-Type").orElse(""));
        // A resource missing from the extension gives 404.
        assertEquals(404, get(API + "extensions/resources/sample/nope.js").statusCode());
    }

    @Test
    void refreshReloadsThePublicationAndRebuildsItsSearchIndex() {
        // Model context 101 belongs to /open; counting first leaves earlier rebuild lines out of
        // the check.
        long rebuilds = backendLogCount("search/index rebuild for model context 101:");
        assertEquals(200, get(API + "refresh").statusCode());
        // Checked straight after the 200, so the rebuild must already be logged when refresh
        // answers.
        assertEquals(rebuilds + 1, backendLogCount("search/index rebuild for model context 101:"));
        // After the reload the publication still serves its layout.
        assertEquals(200, get(API + "layout.js").statusCode());
    }

    @Test
    void hundredKilobytes() {
        // Exactly 100 * 1024 = 102400 letters A, with nothing lost or added.
        assertEquals("A".repeat(100 * 1024), get(API + "100kb").body());
    }

    @Test
    void unknownPublicationIs404AndInvalidProfileIs422() {
        // No publication uses the context root /nopub.
        assertEquals(404, get("/nopub/api/layout.js").statusCode());
        // Each endpoint that needs the publish profile answers 422 for /invalid, with the status
        // repeated in the JSON body.
        for (String path : List.of("layout.js", "translations.js", "colorscheme", "models/start.js", "extensions.js")) {
            HttpResponse<String> response = get("/invalid/api/" + path);
            assertEquals(422, response.statusCode(), path + ": " + response.body());
            assertEquals(422, json(response).get("status").asInt());
        }
    }
}
