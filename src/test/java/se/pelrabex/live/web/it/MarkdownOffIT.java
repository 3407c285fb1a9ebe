package se.pelrabex.live.web.it;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Without "markdown" in the JNDI value "features" (test.sh's second pass, FEATURES=) the Markdown
 * views look absent.
 */
@Tag("markdown-off")
class MarkdownOffIT extends JobTest {

    @Test
    void everyMarkdownEndpointAnswers404() {
        assertEquals(200, get("/api/info").statusCode());
        for (String path : new String[] {"navigation.md", "search.md", "search.md?q=order", "index.md", "models/start.md"}) {
            assertEquals(404, get("/open/api/" + path).statusCode(), path);
        }
    }
}
