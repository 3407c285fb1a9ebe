/*
 * Checks the markdown views of the open publication: the navigation tree, search results, the
 * redirect from index.md, and model pages by webId or UUID. markdown fetches a path under the API
 * prefix, requires a 200 and returns the body. The tests match that body as exact text or by
 * substrings, so spacing and line breaks are part of what is checked.
 */
package se.pelrabex.live.web.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

/**
 * Markdown views of the publication /open (feature "markdown", on by default in run.sh).
 */
class MarkdownIT extends JobTest {

    private static final String API = "/open/api/";

    private static String markdown(String path) {
        HttpResponse<String> response = get(API + path);
        assertEquals(200, response.statusCode(), response.body());
        return response.body();
    }

    @Test
    void navigationListsTheWholeModelTreeNested() {
        String md = markdown("navigation.md");
        // Nesting adds four spaces per level: P1.1 sits under P1, which sits under P0.
        assertTrue(md.contains("- [P0 Process map](models/start.md)\n"
                + "    - [P1 Sales](models/sales.md)\n"
                + "        - [P1.1 Invoicing](models/invoicing.md)\n"
                + "    - [P2 Delivery](models/delivery.md)\n"), md);
        assertTrue(md.contains("- [G Glossary](models/glossary.md)\n"), md);
        // There are five lines in all, the four of the tree plus the glossary, so no other model
        // is listed.
        assertEquals(5, md.lines().count(), md);
    }

    @Test
    void searchLinksModelAndObjectHitsOrGivesUsage() {
        // A hit on a model links to that model, and a hit on an object links to the object's
        // anchor in the model that holds it.
        assertEquals("# Search results\n\n- [Sales](models/sales.md)\n", markdown("search.md?q=sales"));
        assertEquals("# Search results\n\n"
                + "- [Create invoice](models/sales.md#create-invoice)\n"
                + "- [Send invoice](models/invoicing.md#send-invoice)\n", markdown("search.md?q=invoice"));
        // Without q, the answer is usage text instead of results.
        assertTrue(markdown("search.md").startsWith("To search for a string add a query parameter called q"));
    }

    @Test
    void indexRedirectsToStartModelHonouringForwardedHeaders() {
        HttpResponse<String> plain = get(API + "index.md");
        // index.md answers 303 See Other, pointing to the start model.
        assertEquals(303, plain.statusCode());
        assertEquals(LIVE + "/open/api/models/start.md", plain.headers().firstValue("Location").orElseThrow());
        // X-Forwarded-Proto and X-Forwarded-Host replace the scheme, host and port of the absolute
        // Location; a forwarded host without a port stays without one.
        assertEquals("https://example.com:8443/live/open/api/models/start.md", get(API + "index.md",
                "X-Forwarded-Proto", "https", "X-Forwarded-Host", "example.com:8443").headers().firstValue("Location").orElseThrow());
        assertEquals("https://example.com/live/open/api/models/start.md", get(API + "index.md",
                "X-Forwarded-Proto", "https", "X-Forwarded-Host", "example.com").headers().firstValue("Location").orElseThrow());
    }

    @Test
    void modelByWebIdOrUuidShowsItsContentObjectsAndRelations() {
        String md = markdown("models/start.md");
        // The HTML link is relative to the server root and keeps the webId used in the request.
        assertTrue(md.startsWith("# Process map (process)\n\n[Link to this model in HTML](/live/open/start)\n## Description\n"), md);
        // The page is checked piece by piece: a property, the object anchor with its link, an
        // attribute, relationships with their models, usage, and navigation links.
        for (String part : new String[] {
                "## Priority\nHigh\n",
                "## Objects\n<a name=\"receive-order\"></a>\n### Receive order (activity)\n"
                        + "[Link to this object in HTML](/live/open/start?object=receive-order)\n",
                "#### Cost\n100\n",
                "#### Outgoing relationships\n- flow: [A2 Deliver goods](10000000-0000-0000-0000-000000001001.md#deliver-goods)\n"
                        + "#### Incoming relationships\n- performs: [R1 Customer](10000000-0000-0000-0000-000000001001.md#customer)\n"
                        + "#### Detailed in models\n- [Sales](sales.md)\n",
                "#### Used in models\n- [Process map](start.md)\n- [Delivery](delivery.md)\n",
                "## Navigation links\n- [Start](../index.md)\n- [Navigation tree](../navigation.md)\n- [Search](../search.md)\n"}) {
            assertTrue(md.contains(part), part + "\n--- not in ---\n" + md);
        }
        // Asked by UUID, the same model comes back, and its HTML link uses the UUID.
        String byUuid = markdown("models/10000000-0000-0000-0000-000000001001.md");
        assertTrue(byUuid.startsWith("# Process map (process)\n\n"
                + "[Link to this model in HTML](/live/open/10000000-0000-0000-0000-000000001001)\n"), byUuid);
        // A model with documents lists them as links before its objects.
        assertTrue(markdown("models/glossary.md").contains(
                "## Documents\n- [Invoice template](https://example.com/docs/invoice-template.pdf)\n## Objects\n"));
    }
}
