/*
 * Tests LinkResolver.fixLinks on HTML whose links need no backend lookup. An unresolvable href is
 * turned into a span that keeps its inner markup, while web, mail and file links stay as they are.
 */
package se.pelrabex.live.web.pages;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;

class LinkResolverTest {

    // Neither case below may reach the backend, so no ReadRunnerBean or config is needed.
    private final LinkResolver resolver = new LinkResolver(null, null);

    private String fix(String html) {
        // Each call uses a fresh random UUID; line breaks and the whitespace around them are
        // removed, so only the markup is compared.
        return resolver.fixLinks(UUID.randomUUID(), html, MtbLiveLocaleDto.en_GB).replaceAll("\\s*\\n\\s*", "");
    }

    @Test
    void unresolvableLinkBecomesASpanKeepingItsContent() {
        String html = fix("<p>see <a href=\"nowhere\">the <b>start</b></a> page</p>");
        assertTrue(html.contains("<p>see <span>the <b>start</b></span> page</p>"), html);
        assertFalse(html.contains("<a"), html);
    }

    @Test
    void whitelistedLinksStay() {
        String html = fix("<p><a href=\"https://example.org/a\">web</a> <a href=\"mailto:x@example.org\">mail</a>"
                + " <a href=\"file://server/share/doc.pdf\">file</a></p>");
        assertTrue(html.contains("<a href=\"https://example.org/a\">web</a>"), html);
        assertTrue(html.contains("<a href=\"mailto:x@example.org\">mail</a>"), html);
        assertTrue(html.contains("<a href=\"file://server/share/doc.pdf\">file</a>"), html);
    }
}
