/*
 * Checks lists, matrices and custom relations of the open publication, using the API prefix, ok
 * and backendLogCount from PublicationApiIT. Lists are checked for escaped separators inside cell
 * values, for caching, for filtering by model and for error statuses. The caching check requires
 * that a repeated request does not reach the backend again. Matrices are checked for titles,
 * colours and model prefixes. Custom relations are checked for the results of an object and of a
 * model.
 */
package se.pelrabex.live.web.it;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static se.pelrabex.live.web.it.PublicationApiIT.API;
import static se.pelrabex.live.web.it.PublicationApiIT.backendLogCount;
import static se.pelrabex.live.web.it.PublicationApiIT.ok;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.http.HttpResponse;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Lists, matrices and custom relations of /open.
 */
class ListsAndMatricesIT extends JobTest {

    /**
     * These select the language of titles; SV yields the Swedish titles seen in the matrix test.
     */
    private static final String EN = "11111111-1111-1111-1111-111111111111";
    private static final String SV = "11111111-1111-1111-1111-111111111112";
    private static final String PIPE_LIST = "50000000-0000-0000-0000-000000005001";
    private static final String COMMA_LIST = "50000000-0000-0000-0000-000000005002";

    /**
     * Finds the row by webId and returns the title of the cell at the given column, failing with
     * the whole list if no row matches.
     */
    private static String cell(JsonNode list, String webId, int column) {
        for (JsonNode row : list.get("rows")) {
            if (row.get("webId").asText().equals(webId)) {
                return row.at("/cells/" + column + "/title").asText();
            }
        }
        throw new AssertionError("no row " + webId + " in " + list);
    }

    @Test
    void listEscapesSeparatorsInsideValuesAndIsCached() {
        // Refreshing first empties the list cache, so the first request below must execute the
        // list at the backend.
        assertEquals(200, get(API + "refresh").statusCode()); // a fresh list cache
        String execute = "lists/" + PIPE_LIST + "/execute";
        long executions = backendLogCount(execute);
        HttpResponse<String> first = get(API + "lists/" + PIPE_LIST + ".js?language-uuid=" + EN);
        // The plain | is the separator between values, a | inside a value shows as &verbar;, and a
        // line break becomes <br/>.
        assertEquals("Bo Ek|Cecilia&verbar;<br/>Dahl", cell(ok(first), "sales", 1));
        assertEquals(first.body(), get(API + "lists/" + PIPE_LIST + ".js?language-uuid=" + EN).body());
        // Two identical requests cost exactly one backend execution, so the second one came from
        // the cache.
        assertEquals(executions + 1, backendLogCount(execute));
        // The comma-separated list escapes a comma inside a value as &comma; in the same way.
        assertEquals("Receive order,incoming&comma;<br/> new",
                cell(ok(get(API + "lists/" + COMMA_LIST + ".js?language-uuid=" + EN)), "receive-order", 0));
    }

    @Test
    void listFiltersOnModelAndAnswersErrors() {
        // Filtering on the sales model keeps only that model's rows, in this order.
        JsonNode filtered = ok(get(API + "lists/" + COMMA_LIST + ".js?language-uuid=" + EN + "&filter-on-model=sales"));
        assertEquals(List.of("quote", "create-invoice"), filtered.get("rows").valueStream().map(row -> row.get("webId").asText()).toList());
        // Each pair is an expected status and a request suffix: an unknown filter model gives 404,
        // a malformed model id 400, an unknown list 404, and a missing language-uuid 404.
        for (String[] error : new String[][] {
                {"404", COMMA_LIST + ".js?language-uuid=" + EN + "&filter-on-model=nope"},
                {"400", COMMA_LIST + ".js?language-uuid=" + EN + "&filter-on-model=bad!id"},
                {"404", "50000000-0000-0000-0000-000000005999.js?language-uuid=" + EN},
                {"404", PIPE_LIST + ".js"}}) {
            HttpResponse<String> response = get(API + "lists/" + error[1]);
            assertEquals(Integer.parseInt(error[0]), response.statusCode(), error[1] + ": " + response.body());
            // The JSON body repeats the same status.
            assertEquals(Integer.parseInt(error[0]), json(response).get("status").asInt());
        }
    }

    @Test
    void matrixShowsOnlyTheRequestedPrefixes() {
        // show-model-prefix=true puts each model's prefix before its x title; the last request,
        // without it, gets bare titles.
        JsonNode matrix = ok(get(API + "matrix/60000000-0000-0000-0000-000000006001?language-uuid=" + SV
                + "&filter-on-model=10000000-0000-0000-0000-000000001002&show-model-prefix=true"));
        assertEquals(List.of("P1 Försäljning", "P1.1 Fakturering"), matrix.get("xList").findValuesAsText("title"));
        assertEquals(List.of("Offert", "Skapa faktura"), matrix.get("yList").findValuesAsText("title"));
        // There is one colour per x entry, in the same order.
        assertEquals(List.of("#e8f5e9", "#f3e5f5"), JSON.convertValue(matrix.get("xColors"), List.class));
        assertEquals(List.of("Försäljning", "Fakturering"), ok(get(API + "matrix/60000000-0000-0000-0000-000000006001?language-uuid="
                + SV + "&filter-on-model=10000000-0000-0000-0000-000000001002")).get("xList").findValuesAsText("title"));
    }

    @Test
    void customRelationOfObjectAndOfModel() {
        String relation = API + "custom-relation/40000000-0000-0000-0000-000000004001/";
        // This relation is of an object addressed by its webId; the check covers its type and the
        // referenced objects with their title and icon.
        JsonNode ofObject = ok(get(relation + "object/receive-order?language-uuid=" + SV));
        assertEquals("SYMBOL", ofObject.get("type").asText());
        assertEquals(List.of("quote", "create-invoice"), ofObject.get("results").findValuesAsText("ref"));
        assertEquals("Offert", ofObject.at("/results/0/title").asText());
        assertEquals("icon:symbol/task", ofObject.at("/results/0/icon").asText());
        // This relation is of a model addressed by UUID, here in English.
        JsonNode ofModel = ok(get(relation + "model/10000000-0000-0000-0000-000000001001?language-uuid=" + EN));
        assertEquals(List.of("term-order"), ofModel.get("results").findValuesAsText("ref"));
    }
}
