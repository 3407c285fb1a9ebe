// Stand-in for the mt-backend repository server: a small HTTP server (JDK com.sun.net.httpserver) that
// answers the mt-backend REST API the live web app calls, computed from the sample data folder.
package se.pelrabex.stubs.mtbackend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the mt-backend repository server. HTTP plumbing and routing only; every answer is
 * computed by {@link SampleRepository} from the data files as they stand at the time of the request.
 * Usage: {@code MtBackendStub [port=9090] [dataFolder=stubs/sample]}.
 */
public class MtBackendStub {

    static final String API = "/mt-backend/api/v1";
    static final ObjectMapper JSON = new ObjectMapper().disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

    /** An HTTP error answer; the message becomes the JSON body. */
    static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A computed answer: status, content type and body (null = no body). */
    record Reply(int status, String contentType, byte[] body) {
        static Reply json(Object value) {
            try {
                return new Reply(200, "application/json", JSON.writeValueAsBytes(value));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        static Reply png(byte[] bytes) {
            return new Reply(200, "image/png", bytes);
        }

        static Reply noContent() {
            return new Reply(204, null, null);
        }
    }

    /** The parts of a request a handler needs. */
    record Request(String method, String path, Map<String, String> query, byte[] body) {
        JsonNode json() {
            try {
                return body.length == 0 ? JSON.nullNode() : JSON.readTree(body);
            } catch (IOException e) {
                throw new HttpError(400, "Malformed JSON body: " + e.getMessage());
            }
        }

        String param(String name) {
            return query.get(name);
        }

        Integer intParam(String name, Integer def) {
            String v = query.get(name);
            if (v == null || v.isBlank()) {
                return def;
            }
            try {
                return Integer.valueOf(v.trim());
            } catch (NumberFormatException e) {
                throw new HttpError(400, "Query parameter " + name + " is not a number: " + v);
            }
        }
    }

    private interface Handler {
        Reply handle(Request request, Matcher m) throws IOException;
    }

    private record Route(String method, Pattern pattern, Handler handler) {}

    private final List<Route> routes = new ArrayList<>();
    private final SampleRepository repo;

    MtBackendStub(SampleRepository repo) {
        this.repo = repo;
        String c = "/live/context/([^/]+)";
        String r = "/repositories/([^/]+)";
        // GET /live (no API prefix) is not part of the backend API; the publication list lives under the API.
        on("GET", "/versions", (q, m) -> Reply.json(repo.version()));
        on("GET", "/live", (q, m) -> Reply.json(repo.liveConfigs()));
        on("GET", "/live/profiles/([^/]+)", (q, m) -> Reply.json(repo.profile(m.group(1))));
        on("GET", "/live/repositories/([^/]+)/extensions/scripts", (q, m) -> Reply.json(repo.extensionScripts(m.group(1))));
        on("GET", "/live/repositories/([^/]+)/extensions/resources", (q, m) -> Reply.json(repo.extensionResources(m.group(1))));
        on("GET", "/live/workspaces/([^/]+)/models/([^/]+)", (q, m) -> Reply.json(repo.workspaceModel(m.group(1), m.group(2))));
        on("GET", "/live/icons/providers/([^/]+)/(.+)", (q, m) -> Reply.png(repo.providerIcon(m.group(1), m.group(2), q.param("modelContextId"), q.intParam("size", 16))));
        on("GET", "/live/([^/]+)", (q, m) -> Reply.json(repo.liveConfig(m.group(1))));
        on("PUT", "/live/([^/]+)/context", (q, m) -> {
            repo.updateContext(m.group(1), q.json());
            return Reply.noContent();
        });
        on("GET", c + "/models/([^/]+)", (q, m) -> Reply.json("true".equalsIgnoreCase(q.param("load"))
                ? repo.fullModel(m.group(1), m.group(2)) : repo.model(m.group(1), m.group(2))));
        on("HEAD", c + "/models/([^/]+)", (q, m) -> {
            repo.model(m.group(1), m.group(2));
            return new Reply(200, "application/json", null);
        });
        on("POST", c + "/models", (q, m) -> Reply.json(repo.models(m.group(1), q.json())));
        on("GET", c + "/models/([^/]+)/breakdowns", (q, m) -> Reply.json(repo.breakdowns(m.group(1), m.group(2))));
        on("GET", c + "/models/([^/]+)/parents", (q, m) -> Reply.json(repo.parents(m.group(1), m.group(2))));
        on("GET", c + "/model-tree-roots", (q, m) -> Reply.json(repo.treeRoots(m.group(1))));
        on("GET", c + "/objects/([^/]+)", (q, m) -> Reply.json(repo.object(m.group(1), m.group(2))));
        on("POST", c + "/objects", (q, m) -> Reply.json(repo.objects(m.group(1), q.json())));
        on("GET", c + "/cache", (q, m) -> Reply.json(repo.idCache(m.group(1))));
        on("GET", c + "/repository", (q, m) -> Reply.json(repo.repository(m.group(1))));
        on("GET", c + "/languages", (q, m) -> Reply.json(repo.languages(m.group(1))));
        on("GET", c + "/layers", (q, m) -> Reply.json(repo.layers(m.group(1))));
        on("GET", c + "/attribute-types", (q, m) -> Reply.json(repo.attributeTypes(m.group(1))));
        on("GET", c + "/color-scheme", (q, m) -> Reply.json(repo.colorScheme(m.group(1))));
        on("GET", c + "/decorators", (q, m) -> Reply.json(repo.decorators(m.group(1))));
        on("GET", c + "/latestChanges", (q, m) -> Reply.json(repo.latestChanges(m.group(1), q.intParam("numberOfItems", null))));
        on("GET", c + "/newVersions", (q, m) -> Reply.json(repo.newVersions(m.group(1), q.intParam("numberOfDays", null))));
        on("POST", c + "/search", (q, m) -> Reply.json(repo.search(m.group(1), q.json())));
        on("POST", c + "/search/index", (q, m) -> {
            repo.rebuildSearchIndex(m.group(1), new String(q.body(), StandardCharsets.UTF_8));
            return Reply.noContent();
        });
        on("GET", "/icons/(?:(symbol|model|edge)/)?([^/]+)", (q, m) -> Reply.png(repo.publicIcon(m.group(1), m.group(2), q.intParam("size", 16))));
        on("POST", r + "/queries/execute", (q, m) -> Reply.json(repo.executeQuery(m.group(1), q.json())));
        on("GET", r + "/lists", (q, m) -> Reply.json(repo.lists(m.group(1), q.intParam("startAt", 0), q.intParam("maxResults", 10))));
        on("POST", r + "/lists/([^/]+)/execute", (q, m) -> Reply.json(repo.executeList(m.group(1), m.group(2), q.json())));
        on("GET", r + "/matrices", (q, m) -> Reply.json(repo.matrices(m.group(1), q.intParam("startAt", 0), q.intParam("maxResults", 10))));
        on("POST", r + "/matrices/([^/]+)/execute", (q, m) -> Reply.json(repo.executeMatrix(m.group(1), m.group(2), q.json())));
        on("POST", r + "/relations/([^/]+)/execute", (q, m) -> Reply.json(repo.executeCustomRelation(m.group(1), m.group(2), q.json())));
        on("POST", r + "/documents/sources/([^/]+)/documents/resolve", (q, m) -> Reply.json(repo.resolveDocuments(m.group(1), m.group(2), q.json())));
        on("GET", r + "/images/([^/]+)", (q, m) -> Reply.json(repo.image(m.group(1), m.group(2))));
    }

    private void on(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), handler));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String rawPath = exchange.getRequestURI().getRawPath();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        Reply reply;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            reply = route(method, rawPath, parseQuery(rawQuery), body);
        } catch (HttpError e) {
            reply = error(e.status, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            reply = error(500, e.toString());
        }
        System.out.println(method + " " + rawPath + (rawQuery == null ? "" : "?" + rawQuery) + " -> " + reply.status());
        if (reply.contentType() != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType());
        }
        boolean noBody = reply.body() == null || "HEAD".equals(method);
        exchange.sendResponseHeaders(reply.status(), noBody ? -1 : reply.body().length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body());
            }
        }
        exchange.close();
    }

    private Reply route(String method, String rawPath, Map<String, String> query, byte[] body) throws IOException {
        if (!rawPath.startsWith(API + "/")) {
            throw new HttpError(404, "Not an mt-backend API path: " + rawPath);
        }
        String path = rawPath.substring(API.length());
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern().matcher(path);
            if (m.matches()) {
                pathKnown = true;
                if (route.method().equals(method)) {
                    return route.handler().handle(new Request(method, path, query, body), decoded(m));
                }
            }
        }
        throw new HttpError(pathKnown ? 405 : 404, "No such endpoint: " + method + " " + path);
    }

    /** Re-matches the pattern on the percent-decoded groups so handlers see plain text. */
    private static Matcher decoded(Matcher m) {
        StringBuilder sb = new StringBuilder();
        String input = m.group();
        int last = 0;
        for (int i = 1; i <= m.groupCount(); i++) {
            if (m.group(i) == null) {
                continue;
            }
            sb.append(input, last, m.start(i));
            sb.append(URLDecoder.decode(m.group(i).replace("+", "%2B"), StandardCharsets.UTF_8));
            last = m.end(i);
        }
        sb.append(input.substring(last));
        Matcher again = m.pattern().matcher(sb.toString());
        return again.matches() ? again : m;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String part : rawQuery.split("&")) {
                if (part.isEmpty()) {
                    continue;
                }
                int eq = part.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
                query.putIfAbsent(name, value);
            }
        }
        return query;
    }

    private static Reply error(int status, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("status", status);
        body.put("message", message);
        Reply json = Reply.json(body);
        return new Reply(status, json.contentType(), json.body());
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9090;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/sample").toAbsolutePath().normalize();
        MtBackendStub stub = new MtBackendStub(new SampleRepository(data));
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            try {
                stub.handle(exchange);
            } catch (Throwable t) {
                t.printStackTrace();
                exchange.close();
            }
        });
        server.setExecutor(Executors.newFixedThreadPool(16));
        server.start();
        System.out.println("mt-backend stand-in listening on http://localhost:" + port + API + " with data from " + data);
    }
}
