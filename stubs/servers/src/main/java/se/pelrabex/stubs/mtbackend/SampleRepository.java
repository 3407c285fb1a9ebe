// Stand-in for the mt-backend repository server: the repository data model. Reads the JSON files of the
// sample folder at every call (so edits show without a restart) and computes each answer from them.
package se.pelrabex.stubs.mtbackend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import se.pelrabex.stubs.mtbackend.MtBackendStub.HttpError;

/**
 * Stand-in for the mt-backend repository server: one sample repository read from JSON files.
 * <p>
 * Conventions of the data files: keys starting with "_" are stand-in metadata (used to compute
 * answers) and are never sent; everything else is sent in the shape of the mt-backend DTOs. Models
 * are placed objects through their "vertices" (oid = object id); a model's breakdowns are the
 * models its objects break down to ("breaksDownTo"), its parents the inverse, an object's owning
 * model the first model that places it. Per-language texts are maps keyed by locale name.
 */
public class SampleRepository {

    private static final JsonNodeFactory NODES = JsonNodeFactory.instance;
    private static final Pattern UUID_PATTERN =
            Pattern.compile("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

    // JSON shapes of the DTOs (property names as sent)
    private static final String[] MODEL = {"id", "uuid", "webId", "titles", "prefix", "type"};
    private static final String[] OBJECT = {"id", "uuid", "webId", "prefix", "type", "variant", "titles"};
    private static final String[] MODEL_OBJECT = {"id", "webId", "type", "variant", "titles", "attributes",
            "descriptions", "breaksDownTo", "documents"};
    private static final String[] VERTEX = {"oid", "styles", "manualLabelColor", "font"};
    private static final String[] EDGE = {"edgeType", "stroke", "font"};
    private static final String[] LANGUAGE = {"uuid", "locale"};
    private static final String[] LAYER = {"id", "backgroundLayer", "titles", "modelType", "icon"};
    private static final String[] LIST = {"uuid", "queryXml", "resultType", "titles"};
    private static final String[] MATRIX = {"uuid", "titles"};

    private final Path data;

    public SampleRepository(Path data) {
        this.data = data;
    }

    // ------------------------------------------------------------------ reading

    /** Reads a data file; a file caught half-written by an editor is read again a few times. */
    private JsonNode read(String file) {
        for (int attempt = 1; ; attempt++) {
            try {
                return MtBackendStub.JSON.readTree(data.resolve(file).toFile());
            } catch (NoSuchFileException e) {
                throw new IllegalStateException("Missing data file " + data.resolve(file));
            } catch (IOException e) {
                if (attempt >= 10) {
                    throw new IllegalStateException("Cannot read data file " + data.resolve(file) + ": " + e.getMessage(), e);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException(ie);
                }
            }
        }
    }

    private List<JsonNode> list(String file) {
        List<JsonNode> list = new ArrayList<>();
        read(file).forEach(list::add);
        return list;
    }

    /** Deep copy without stand-in metadata (keys starting with "_"). */
    private static JsonNode strip(JsonNode node) {
        if (node == null) {
            return NODES.nullNode();
        }
        if (node.isObject()) {
            ObjectNode copy = NODES.objectNode();
            node.fields().forEachRemaining(e -> {
                if (!e.getKey().startsWith("_")) {
                    copy.set(e.getKey(), strip(e.getValue()));
                }
            });
            return copy;
        }
        if (node.isArray()) {
            ArrayNode copy = NODES.arrayNode();
            node.forEach(n -> copy.add(strip(n)));
            return copy;
        }
        return node.deepCopy();
    }

    /** The listed properties of src that it has, without metadata. */
    private static ObjectNode pick(JsonNode src, String... fields) {
        ObjectNode out = NODES.objectNode();
        for (String f : fields) {
            if (src.has(f)) {
                out.set(f, strip(src.get(f)));
            }
        }
        return out;
    }

    private static boolean isUuid(String s) {
        return s != null && UUID_PATTERN.matcher(s).matches();
    }

    /** Looks up by numeric id, UUID or web id. */
    private static JsonNode findRef(List<JsonNode> items, String ref) {
        if (ref == null) {
            return null;
        }
        boolean numeric = ref.matches("-?\\d+");
        boolean uuid = isUuid(ref);
        for (JsonNode item : items) {
            if (numeric && item.path("id").asText().equals(ref)
                    || uuid && item.path("uuid").asText().equalsIgnoreCase(ref)
                    || !numeric && !uuid && item.path("webId").asText().equals(ref)) {
                return item;
            }
        }
        return null;
    }

    private static JsonNode require(JsonNode node, String what, String ref) {
        if (node == null) {
            throw new HttpError(404, "No " + what + " '" + ref + "'");
        }
        return node;
    }

    private static String text(JsonNode node, String field) {
        JsonNode v = node.get(field);
        return v == null || v.isNull() ? null : v.asText();
    }

    private static String ref(JsonNode item) {
        String webId = text(item, "webId");
        return webId != null && !webId.isBlank() ? webId : text(item, "uuid");
    }

    private static String title(JsonNode titles, String locale) {
        if (titles == null || titles.isNull()) {
            return null;
        }
        return titles.has(locale) ? titles.get(locale).asText() : null;
    }

    /** A value that may be given per locale ({"en_GB": …}) or for all languages at once. */
    private static JsonNode localized(JsonNode value, String locale) {
        if (value != null && value.isObject()) {
            return value.get(locale);
        }
        return value;
    }

    private static String newest(Stream<Path> files) {
        Instant newest = files.filter(Files::isRegularFile).map(p -> {
            try {
                return Files.getLastModifiedTime(p).toInstant();
            } catch (IOException e) {
                return Instant.EPOCH;
            }
        }).max(Comparator.naturalOrder()).orElse(Instant.EPOCH);
        return OffsetDateTime.ofInstant(newest, ZoneOffset.UTC).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    // ------------------------------------------------------------------ repository, publications, contexts

    private JsonNode repositoryInfo() {
        return read("repository.json");
    }

    private void checkRepository(String repoUuid) {
        if (!repositoryInfo().path("repositoryUUID").asText().equalsIgnoreCase(repoUuid)) {
            throw new HttpError(404, "No repository '" + repoUuid + "'");
        }
    }

    private void checkRepositoryId(String repositoryId) {
        if (!repositoryInfo().path("repositoryId").asText().equals(repositoryId)) {
            throw new HttpError(404, "No repository with id '" + repositoryId + "'");
        }
    }

    /** The publication owning a model context; 404 for an unknown context. */
    private JsonNode context(String ctx) {
        for (JsonNode pub : list("publications.json")) {
            if (pub.path("modelContext").asText().equals(ctx)) {
                return pub;
            }
        }
        throw new HttpError(404, "No model context '" + ctx + "'");
    }

    public JsonNode version() {
        return pick(repositoryInfo(), "dbVersion");
    }

    public JsonNode liveConfigs() {
        return strip(read("publications.json"));
    }

    public JsonNode liveConfig(String id) {
        return strip(require(findRef(list("publications.json"), id), "live configuration", id));
    }

    public void updateContext(String id, JsonNode body) {
        require(findRef(list("publications.json"), id), "live configuration", id);
        if (!body.path("modelIds").isArray()) {
            throw new HttpError(400, "Body needs modelIds");
        }
        System.out.println("[mt-backend] model context of live configuration " + id + " set to models " + body.get("modelIds"));
    }

    public JsonNode repository(String ctx) {
        context(ctx);
        ObjectNode out = NODES.objectNode();
        try (Stream<Path> files = Files.walk(data)) {
            out.put("lastModified", newest(files));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    public JsonNode profile(String profileId) {
        JsonNode folder = read("profiles.json").get(profileId);
        if (folder == null || !folder.isTextual()) {
            throw new HttpError(404, "No publish profile '" + profileId + "'");
        }
        Path dir = data.resolve("profiles").resolve(folder.asText());
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip); Stream<Path> files = Files.list(dir)) {
            for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                out.putNextEntry(new ZipEntry(file.getFileName().toString()));
                out.write(Files.readAllBytes(file));
                out.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot zip profile folder " + dir, e);
        }
        ObjectNode out = NODES.objectNode();
        out.put("profileData", zip.toByteArray());
        return out;
    }

    public JsonNode extensionScripts(String repositoryId) {
        checkRepositoryId(repositoryId);
        ObjectNode out = NODES.objectNode();
        Path dir = data.resolve("extensions/scripts");
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.list(dir)) {
                for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                    out.put(file.getFileName().toString(), Files.readString(file));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    public JsonNode extensionResources(String repositoryId) {
        checkRepositoryId(repositoryId);
        ObjectNode out = NODES.objectNode();
        Path dir = data.resolve("extensions/resources");
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                    out.put(dir.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    // ------------------------------------------------------------------ languages, types, styles

    private String locale(String languageUuid) {
        if (languageUuid == null) {
            throw new HttpError(400, "No language given");
        }
        for (JsonNode lang : list("languages.json")) {
            if (lang.path("uuid").asText().equalsIgnoreCase(languageUuid)) {
                return lang.path("locale").asText();
            }
        }
        throw new HttpError(400, "Unknown language '" + languageUuid + "'");
    }

    public JsonNode languages(String ctx) {
        context(ctx);
        ArrayNode out = NODES.arrayNode();
        list("languages.json").forEach(l -> out.add(pick(l, LANGUAGE)));
        return out;
    }

    public JsonNode layers(String ctx) {
        context(ctx);
        ArrayNode out = NODES.arrayNode();
        list("layers.json").forEach(l -> out.add(pick(l, LAYER)));
        return out;
    }

    public JsonNode attributeTypes(String ctx) {
        context(ctx);
        ArrayNode out = NODES.arrayNode();
        list("attribute-types.json").forEach(t -> out.add(pick(t, "uuid")));
        return out;
    }

    public JsonNode colorScheme(String ctx) {
        context(ctx);
        return strip(read("color-scheme.json"));
    }

    public JsonNode decorators(String ctx) {
        context(ctx);
        return strip(read("decorators.json"));
    }

    // ------------------------------------------------------------------ models and objects

    private static List<Long> placedObjectIds(JsonNode model) {
        List<Long> ids = new ArrayList<>();
        model.path("vertices").forEach(v -> {
            if (!ids.contains(v.path("oid").asLong())) {
                ids.add(v.path("oid").asLong());
            }
        });
        return ids;
    }

    private static JsonNode objectById(List<JsonNode> objects, long id) {
        return objects.stream().filter(o -> o.path("id").asLong() == id).findFirst().orElse(null);
    }

    /** UUIDs of the models the model's placed objects break down to, in placement order. */
    private static List<String> breakdownUuids(JsonNode model, List<JsonNode> models, List<JsonNode> objects) {
        Set<String> out = new LinkedHashSet<>();
        for (long oid : placedObjectIds(model)) {
            JsonNode obj = objectById(objects, oid);
            if (obj != null) {
                obj.path("breaksDownTo").forEach(ref -> {
                    JsonNode target = findRef(models, ref.asText());
                    if (target != null && !target.path("uuid").asText().equals(model.path("uuid").asText())) {
                        out.add(target.path("uuid").asText());
                    }
                });
            }
        }
        return new ArrayList<>(out);
    }

    private static List<JsonNode> parentsOf(JsonNode model, List<JsonNode> models, List<JsonNode> objects) {
        String uuid = model.path("uuid").asText();
        return models.stream().filter(m -> breakdownUuids(m, models, objects).contains(uuid)).toList();
    }

    /** The model that owns an object: "_owningModel" if given, else the first model placing it. */
    private static JsonNode owningModel(JsonNode object, List<JsonNode> models) {
        if (object.has("_owningModel")) {
            return findRef(models, object.get("_owningModel").asText());
        }
        long id = object.path("id").asLong();
        return models.stream().filter(m -> placedObjectIds(m).contains(id)).findFirst().orElse(null);
    }

    private static ObjectNode modelDto(JsonNode model) {
        return pick(model, MODEL);
    }

    private ObjectNode objectDto(JsonNode object, List<JsonNode> models) {
        ObjectNode out = pick(object, OBJECT);
        JsonNode owner = owningModel(object, models);
        out.put("owningModelRef", owner == null ? null : ref(owner));
        return out;
    }

    private JsonNode model(String ctx, String ref, List<JsonNode> models) {
        context(ctx);
        return require(findRef(models, ref), "model", ref);
    }

    public JsonNode model(String ctx, String ref) {
        return modelDto(model(ctx, ref, list("models.json")));
    }

    public JsonNode models(String ctx, JsonNode uuids) {
        context(ctx);
        List<JsonNode> models = list("models.json");
        ArrayNode out = NODES.arrayNode();
        for (JsonNode uuid : uuids) {
            if (isUuid(uuid.asText())) {
                JsonNode m = findRef(models, uuid.asText());
                if (m != null) {
                    out.add(modelDto(m));
                }
            }
        }
        return out;
    }

    public JsonNode workspaceModel(String workspaceId, String ref) {
        if (!repositoryInfo().path("workspaceId").asText().equals(workspaceId)) {
            throw new HttpError(404, "No workspace '" + workspaceId + "'");
        }
        return modelDto(require(findRef(list("models.json"), ref), "model", ref));
    }

    public JsonNode breakdowns(String ctx, String ref) {
        List<JsonNode> models = list("models.json");
        List<JsonNode> objects = list("objects.json");
        JsonNode model = model(ctx, ref, models);
        ArrayNode out = NODES.arrayNode();
        breakdownUuids(model, models, objects).forEach(u -> out.add(modelDto(findRef(models, u))));
        return out;
    }

    public JsonNode parents(String ctx, String ref) {
        List<JsonNode> models = list("models.json");
        JsonNode model = model(ctx, ref, models);
        ArrayNode out = NODES.arrayNode();
        parentsOf(model, models, list("objects.json")).forEach(p -> out.add(p.path("uuid").asText()));
        return out;
    }

    public JsonNode treeRoots(String ctx) {
        context(ctx);
        List<JsonNode> models = list("models.json");
        List<JsonNode> objects = list("objects.json");
        ArrayNode out = NODES.arrayNode();
        models.stream().filter(m -> parentsOf(m, models, objects).isEmpty()).forEach(m -> out.add(modelDto(m)));
        return out;
    }

    public JsonNode fullModel(String ctx, String ref) {
        List<JsonNode> models = list("models.json");
        List<JsonNode> objects = list("objects.json");
        List<JsonNode> relations = list("relations.json");
        JsonNode model = model(ctx, ref, models);
        ObjectNode out = pick(model, "id", "titles", "type");
        out.set("descriptions", model.has("descriptions") ? strip(model.get("descriptions")) : NODES.objectNode());
        out.set("attributes", model.has("attributes") ? strip(model.get("attributes")) : NODES.objectNode());
        out.set("documents", model.has("documents") ? strip(model.get("documents")) : NODES.arrayNode());
        List<Long> placed = placedObjectIds(model);
        ArrayNode objs = out.putArray("objects");
        for (long oid : placed) {
            JsonNode obj = objectById(objects, oid);
            if (obj == null) {
                throw new IllegalStateException("Model " + ref + " places unknown object " + oid);
            }
            objs.add(modelObjectDto(obj, models, objects, relations));
        }
        ArrayNode vertices = out.putArray("vertices");
        model.path("vertices").forEach(v -> {
            ObjectNode vertex = pick(v, VERTEX);
            if (!vertex.path("font").isObject()) {
                vertex.putObject("font").put("color", "#000000");
            }
            vertices.add(vertex);
        });
        ArrayNode edges = out.putArray("edges");
        for (JsonNode rel : relations) {
            if (placed.contains(rel.path("from").asLong()) && placed.contains(rel.path("to").asLong())) {
                ObjectNode edge = pick(rel, EDGE);
                if (!edge.path("font").isObject()) {
                    edge.putObject("font").putNull("color");
                }
                edges.add(edge);
            }
        }
        out.putArray("subscribers");
        return out;
    }

    private ObjectNode modelObjectDto(JsonNode obj, List<JsonNode> models, List<JsonNode> objects, List<JsonNode> relations) {
        ObjectNode out = pick(obj, MODEL_OBJECT);
        out.putIfAbsent("titles", NODES.objectNode());
        out.putIfAbsent("attributes", NODES.objectNode());
        out.putIfAbsent("descriptions", NODES.objectNode());
        out.putIfAbsent("breaksDownTo", NODES.arrayNode());
        out.putIfAbsent("documents", NODES.arrayNode());
        long id = obj.path("id").asLong();
        ArrayNode from = out.putArray("fromRelations");
        ArrayNode to = out.putArray("toRelations");
        for (JsonNode rel : relations) {
            if (rel.path("from").asLong() == id) {
                from.add(relationDto(rel, objectById(objects, rel.path("to").asLong()), models));
            }
            if (rel.path("to").asLong() == id) {
                to.add(relationDto(rel, objectById(objects, rel.path("from").asLong()), models));
            }
        }
        ArrayNode usedIn = out.putArray("usedIn");
        models.stream().filter(m -> placedObjectIds(m).contains(id)).forEach(m -> usedIn.add(modelDto(m)));
        out.put("hideBreakdownIcon", false);
        out.put("hideInformationIcon", false);
        out.put("followLinks", "NONE");
        out.putArray("responsibleFor");
        return out;
    }

    private ObjectNode relationDto(JsonNode rel, JsonNode other, List<JsonNode> models) {
        if (other == null) {
            throw new IllegalStateException("Relation to unknown object: " + rel);
        }
        ObjectNode out = NODES.objectNode();
        out.put("edgeType", text(rel, "edgeType"));
        JsonNode owner = owningModel(other, models);
        out.put("owningModelRef", owner == null ? null : owner.path("uuid").asText());
        out.put("objectRef", ref(other));
        out.put("objectPrefix", text(other, "prefix"));
        out.set("titles", strip(other.path("titles")));
        return out;
    }

    public JsonNode object(String ctx, String ref) {
        context(ctx);
        List<JsonNode> models = list("models.json");
        return objectDto(require(findRef(list("objects.json"), ref), "object", ref), models);
    }

    public JsonNode objects(String ctx, JsonNode uuids) {
        context(ctx);
        List<JsonNode> models = list("models.json");
        List<JsonNode> objects = list("objects.json");
        ArrayNode out = NODES.arrayNode();
        for (JsonNode uuid : uuids) {
            if (isUuid(uuid.asText())) {
                JsonNode o = findRef(objects, uuid.asText());
                if (o != null) {
                    out.add(objectDto(o, models));
                }
            }
        }
        return out;
    }

    public JsonNode idCache(String ctx) {
        context(ctx);
        List<JsonNode> models = list("models.json");
        ObjectNode out = NODES.objectNode();
        ArrayNode m = out.putArray("models");
        models.forEach(model -> m.add(pick(model, "id", "uuid", "webId")));
        ArrayNode o = out.putArray("objects");
        list("objects.json").forEach(obj -> {
            ObjectNode entry = pick(obj, "id", "uuid", "webId");
            JsonNode owner = owningModel(obj, models);
            if (owner == null) {
                entry.putNull("owningModel");
            } else {
                entry.put("owningModel", owner.path("id").asLong());
            }
            o.add(entry);
        });
        ArrayNode r = out.putArray("relations");
        list("custom-relations.json").forEach(rel -> r.add(pick(rel, "id", "uuid")));
        ArrayNode a = out.putArray("attributeTypes");
        list("attribute-types.json").forEach(t -> a.add(pick(t, "id", "uuid")));
        return out;
    }

    /** Models by "_lastModified" (ISO date-time), newest first. */
    public JsonNode latestChanges(String ctx, Integer numberOfItems) {
        context(ctx);
        List<JsonNode> sorted = list("models.json").stream()
                .filter(m -> m.has("_lastModified"))
                .sorted(Comparator.comparing((JsonNode m) -> OffsetDateTime.parse(m.get("_lastModified").asText()).toInstant()).reversed())
                .toList();
        ArrayNode out = NODES.arrayNode();
        sorted.stream().limit(numberOfItems == null ? Long.MAX_VALUE : Math.max(0, numberOfItems)).forEach(m -> out.add(modelDto(m)));
        return out;
    }

    /** Models whose latest version was approved at most numberOfDays ago ("_versionDaysAgo"). */
    public JsonNode newVersions(String ctx, Integer numberOfDays) {
        context(ctx);
        ArrayNode out = NODES.arrayNode();
        list("models.json").stream()
                .filter(m -> m.has("_versionDaysAgo"))
                .filter(m -> numberOfDays == null || m.get("_versionDaysAgo").asInt() <= numberOfDays)
                .sorted(Comparator.comparingInt(m -> m.get("_versionDaysAgo").asInt()))
                .forEach(m -> out.add(modelDto(m)));
        return out;
    }

    // ------------------------------------------------------------------ search

    public JsonNode search(String ctx, JsonNode body) {
        context(ctx);
        String query = body.path("searchQuery").asText("").toLowerCase(Locale.ROOT);
        // Double quotes mark a phrase, as in the backend's query syntax; an unterminated one is rejected.
        if (query.chars().filter(ch -> ch == '"').count() % 2 != 0) {
            throw new HttpError(400, "Unterminated phrase in search query");
        }
        query = query.replace("\"", "");
        String locale = locale(text(body, "language"));
        List<JsonNode> models = list("models.json");
        ArrayNode out = NODES.arrayNode();
        for (JsonNode m : models) {
            String t = title(m.get("titles"), locale);
            if (t != null && t.toLowerCase(Locale.ROOT).contains(query)) {
                ObjectNode hit = out.addObject();
                hit.put("type", "m");
                hit.put("id", ref(m));
                hit.put("title", t);
                hit.putNull("objectRef");
            }
        }
        for (JsonNode o : list("objects.json")) {
            String t = title(o.get("titles"), locale);
            JsonNode owner = owningModel(o, models);
            if (t != null && owner != null && t.toLowerCase(Locale.ROOT).contains(query)) {
                ObjectNode hit = out.addObject();
                hit.put("type", "o");
                hit.put("id", ref(owner));
                hit.put("title", t);
                hit.put("objectRef", ref(o));
            }
        }
        return out;
    }

    public void rebuildSearchIndex(String ctx, String body) {
        context(ctx);
        System.out.println("[mt-backend] search/index rebuild for model context " + ctx + ": " + body);
    }

    // ------------------------------------------------------------------ queries, lists, matrices, relations

    /**
     * Runs a query XML: its result-type decides between models, objects (symbols) and documents;
     * select-all is the only selection the stand-in knows, so every item of that kind is returned.
     */
    public JsonNode executeQuery(String repoUuid, JsonNode body) {
        checkRepository(repoUuid);
        String xml = body.path("queryXML").asText("");
        Matcher rt = Pattern.compile("result-type=\"([^\"]*)\"").matcher(xml);
        String resultType = rt.find() ? rt.group(1) : "";
        if (xml.isBlank() || resultType.isEmpty()) {
            throw new HttpError(400, "Query XML without result-type");
        }
        ObjectNode out = NODES.objectNode();
        ArrayNode ids = out.putArray("ids");
        ArrayNode docs = out.putArray("documentIds");
        ObjectNode contexts = out.putObject("contexts");
        List<JsonNode> models = list("models.json");
        String type = resultType.toLowerCase(Locale.ROOT);
        if (type.contains("document")) {
            list("documents.json").forEach(d -> docs.add(strip(d.get("documentId"))));
        } else if (type.contains("symbol") || type.contains("object")) {
            for (JsonNode o : list("objects.json")) {
                long id = o.path("id").asLong();
                ids.add(id);
                ArrayNode ctx = contexts.putArray(Long.toString(id));
                models.stream().filter(m -> placedObjectIds(m).contains(id)).forEach(m -> ctx.add(m.path("id").asLong()));
            }
        } else {
            models.forEach(m -> ids.add(m.path("id").asLong()));
        }
        return out;
    }

    private static JsonNode page(List<JsonNode> items, int startAt, int maxResults, String[] shape) {
        if (startAt < 0 || maxResults <= 0) {
            throw new HttpError(400, "startAt must be >= 0 and maxResults > 0");
        }
        ObjectNode out = NODES.objectNode();
        ArrayNode page = out.putArray("data");
        items.stream().skip(startAt).limit(maxResults).forEach(i -> page.add(pick(i, shape)));
        out.put("total", items.size());
        return out;
    }

    public JsonNode lists(String repoUuid, int startAt, int maxResults) {
        checkRepository(repoUuid);
        return page(list("lists.json"), startAt, maxResults, LIST);
    }

    public JsonNode matrices(String repoUuid, int startAt, int maxResults) {
        checkRepository(repoUuid);
        return page(list("matrices.json"), startAt, maxResults, MATRIX);
    }

    /** A list/matrix/relation item referring to a model or object by "_ref". */
    private record Item(JsonNode node, boolean isModel) {}

    private Item item(String ref, List<JsonNode> models, List<JsonNode> objects) {
        JsonNode m = findRef(models, ref);
        if (m != null) {
            return new Item(m, true);
        }
        JsonNode o = findRef(objects, ref);
        if (o != null) {
            return new Item(o, false);
        }
        throw new IllegalStateException("Data refers to unknown model or object '" + ref + "'");
    }

    /** UUIDs of the models an item appears in: a model itself, an object the models placing it. */
    private static List<String> contextUuids(Item item, List<JsonNode> models) {
        if (item.isModel()) {
            return List.of(item.node().path("uuid").asText());
        }
        long id = item.node().path("id").asLong();
        return models.stream().filter(m -> placedObjectIds(m).contains(id)).map(m -> m.path("uuid").asText()).toList();
    }

    private static String icon(Item item) {
        return item.isModel() ? "icon:model/" + text(item.node(), "type") : "icon:symbol/" + text(item.node(), "variant");
    }

    public JsonNode executeList(String repoUuid, String listUuid, JsonNode body) {
        checkRepository(repoUuid);
        JsonNode list = require(findRef(list("lists.json"), listUuid), "list", listUuid);
        String language = text(body, "language");
        String locale = locale(language);
        String filter = text(body, "filterOnModel");
        List<JsonNode> models = list("models.json");
        List<JsonNode> objects = list("objects.json");
        JsonNode stored = list.path("_result");

        ObjectNode out = NODES.objectNode();
        out.put("title", list.path("titles").path(language).path("title").asText(null));
        out.put("resultType", text(list, "resultType"));
        out.set("columns", strip(stored.path("columns")));
        ArrayNode rows = out.putArray("rows");
        for (JsonNode row : stored.path("rows")) {
            Item item = item(row.path("_ref").asText(), models, objects);
            List<String> ctxs = contextUuids(item, models);
            if (filter != null && !ctxs.contains(filter.toLowerCase(Locale.ROOT))) {
                continue;
            }
            ObjectNode r = rows.addObject();
            r.put("uuid", text(item.node(), "uuid"));
            r.put("prefix", text(item.node(), "prefix"));
            r.put("webId", text(item.node(), "webId"));
            r.put("icon", icon(item));
            r.putNull("documentId");
            ArrayNode contexts = r.putArray("contexts");
            for (String c : ctxs) {
                JsonNode m = findRef(models, c);
                contexts.addObject().put("uuid", c).put("webId", text(m, "webId")).put("title", title(m.get("titles"), locale));
            }
            ArrayNode columns = r.putArray("columns");
            for (JsonNode col : row.path("columns")) {
                ObjectNode c = columns.addObject();
                c.set("values", strip(localized(col.get("values"), locale)));
                c.set("documents", col.has("documents") ? strip(col.get("documents")) : NODES.arrayNode());
            }
        }
        return out;
    }

    /** Whether an item belongs to a model: the model itself, one of its breakdowns, or an object it places. */
    private static boolean inModel(Item item, String modelUuid, List<JsonNode> models, List<JsonNode> objects) {
        JsonNode model = findRef(models, modelUuid);
        if (model == null) {
            return false;
        }
        if (item.isModel()) {
            String uuid = item.node().path("uuid").asText();
            return uuid.equalsIgnoreCase(modelUuid) || breakdownUuids(model, models, objects).contains(uuid);
        }
        return placedObjectIds(model).contains(item.node().path("id").asLong());
    }

    public JsonNode executeMatrix(String repoUuid, String matrixUuid, JsonNode body) {
        checkRepository(repoUuid);
        JsonNode matrix = require(findRef(list("matrices.json"), matrixUuid), "matrix", matrixUuid);
        String locale = locale(text(body, "language"));
        String filter = text(body, "filterOnModel");
        List<JsonNode> models = list("models.json");
        List<JsonNode> objects = list("objects.json");
        JsonNode stored = matrix.path("_result");
        ObjectNode out = NODES.objectNode();
        for (String axis : List.of("x", "y")) {
            ArrayNode lines = out.putArray(axis + "List");
            ArrayNode colors = out.putArray(axis + "Colors");
            JsonNode storedColors = stored.path(axis + "Colors");
            int i = 0;
            for (JsonNode line : stored.path(axis + "List")) {
                int index = i++;
                List<Item> items = new ArrayList<>();
                line.forEach(h -> items.add(item(h.path("_ref").asText(), models, objects)));
                if (filter != null && !items.stream().allMatch(it -> inModel(it, filter, models, objects))) {
                    continue;
                }
                ArrayNode headers = lines.addArray();
                for (Item it : items) {
                    headers.addObject()
                            .put("type", it.isModel() ? "MODEL" : "SYMBOL")
                            .put("title", title(it.node().get("titles"), locale))
                            .put("prefix", text(it.node(), "prefix"));
                }
                colors.add(storedColors.path(index).asText("#ffffff"));
            }
        }
        return out;
    }

    public JsonNode executeCustomRelation(String repoUuid, String relationUuid, JsonNode body) {
        checkRepository(repoUuid);
        JsonNode relation = require(findRef(list("custom-relations.json"), relationUuid), "custom relation", relationUuid);
        String locale = locale(text(body, "language"));
        List<JsonNode> models = list("models.json");
        List<JsonNode> objects = list("objects.json");
        String source = text(body, "sourceObject");
        // the source is an object, or a model when the relation is shown for a model
        JsonNode sourceObject = findRef(objects, source);
        if (sourceObject == null) {
            sourceObject = require(isUuid(source) ? findRef(models, source) : null, "object or model", source);
        }

        ObjectNode out = NODES.objectNode();
        out.set("modelContext", body.path("modelContext").deepCopy());
        out.put("sourceObject", text(sourceObject, "uuid"));
        out.put("approvedVersions", body.path("approvedVersions").asBoolean(false));
        out.put("language", text(body, "language"));
        out.put("resultType", text(relation, "resultType"));
        out.put("title", title(relation.get("titles"), locale));
        ArrayNode result = out.putArray("result");
        for (JsonNode target : relation.path("_results").path(text(sourceObject, "uuid"))) {
            Item it = item(target.asText(), models, objects);
            JsonNode n = it.node();
            ObjectNode r = result.addObject();
            r.putNull("documentId");
            r.put("uuid", text(n, "uuid"));
            r.put("webId", text(n, "webId"));
            r.put("type", text(n, "type"));
            r.put("variant", it.isModel() ? null : text(n, "variant"));
            r.put("icon", icon(it));
            r.put("prefix", text(n, "prefix"));
            JsonNode owner = it.isModel() ? null : owningModel(n, models);
            r.put("owningModelUUID", owner == null ? null : text(owner, "uuid"));
            // the prefix travels separately; title and rawTitle are the plain title in the language
            r.put("title", title(n.get("titles"), locale));
            r.put("rawTitle", title(n.get("titles"), locale));
        }
        return out;
    }

    // ------------------------------------------------------------------ documents, images, icons

    public JsonNode resolveDocuments(String repoUuid, String sourceId, JsonNode body) {
        checkRepository(repoUuid);
        String locale = locale(text(body, "language"));
        List<JsonNode> documents = list("documents.json");
        ArrayNode out = NODES.arrayNode();
        for (JsonNode key : body.path("documentKeys")) {
            for (JsonNode doc : documents) {
                JsonNode id = doc.path("documentId");
                if (id.path("source").asText().equals(sourceId) && id.path("id").asText().equals(key.asText())) {
                    ObjectNode d = out.addObject();
                    d.set("documentId", strip(id));
                    d.put("title", title(doc.get("_titles"), locale));
                    d.put("link", text(doc, "link"));
                    ArrayNode meta = d.putArray("metadata");
                    for (JsonNode md : doc.path("metadata")) {
                        meta.addObject()
                                .put("columnType", text(md, "columnType"))
                                .put("id", text(md, "id"))
                                .set("data", strip(localized(md.get("data"), locale)));
                    }
                }
            }
        }
        return out;
    }

    public JsonNode image(String repoUuid, String imageUuid) {
        checkRepository(repoUuid);
        JsonNode image = require(findRef(list("images.json"), imageUuid), "image", imageUuid);
        byte[] png = png(image.path("_width").asInt(64), image.path("_height").asInt(48),
                image.path("_color").asText("#3366cc"), image.path("_label").asText(""));
        ObjectNode out = NODES.objectNode();
        out.put("content", java.util.Base64.getEncoder().encodeToString(png));
        return out;
    }

    public byte[] providerIcon(String providerId, String iconName, String modelContextId, int size) {
        if (modelContextId != null) {
            context(modelContextId);
        }
        JsonNode color = read("icons.json").path("providers").path(providerId.toLowerCase(Locale.ROOT)).get(iconName);
        if (color == null) {
            throw new HttpError(404, "No provider icon " + providerId + "/" + iconName);
        }
        return icon(color.asText(), iconName, size);
    }

    public byte[] publicIcon(String kind, String name, int size) {
        String key = kind == null ? name : kind + "/" + name;
        JsonNode icons = read("icons.json").path("public");
        JsonNode color = icons.get(key);
        if (color == null && key.endsWith(".png")) {
            color = icons.get(key.substring(0, key.length() - 4));
        }
        if (color == null) {
            throw new HttpError(404, "No public icon " + key);
        }
        // An icon given as {"color": …, "sizes": […]} exists only in the listed sizes.
        boolean sizeMissing = color.has("sizes")
                && StreamSupport.stream(color.get("sizes").spliterator(), false).noneMatch(s -> s.asInt() == size);
        if (size > 48 || sizeMissing) {
            throw new HttpError(404, "No public icon " + key + " in size " + size);
        }
        return icon(color.isObject() ? color.path("color").asText() : color.asText(), name, size);
    }

    private static byte[] icon(String color, String name, int size) {
        if (size <= 0 || size > 256) {
            throw new HttpError(400, "Bad icon size " + size);
        }
        return png(size, size, color, name.isEmpty() ? "" : name.substring(0, 1).toUpperCase(Locale.ROOT));
    }

    /** A small PNG: a filled rounded rectangle with a border and an optional label. */
    static byte[] png(int width, int height, String color, String label) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Color fill = Color.decode(color);
        int arc = Math.max(2, Math.min(width, height) / 4);
        g.setColor(fill);
        g.fillRoundRect(0, 0, width - 1, height - 1, arc, arc);
        g.setColor(fill.darker());
        g.setStroke(new BasicStroke(Math.max(1f, Math.min(width, height) / 16f)));
        g.drawRoundRect(0, 0, width - 1, height - 1, arc, arc);
        if (!label.isEmpty() && Math.min(width, height) >= 12) {
            try {
                g.setColor(Color.WHITE);
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, Math.min(width, height) * 2 / 3)));
                var fm = g.getFontMetrics();
                String text = fm.stringWidth(label) > width ? label.substring(0, 1) : label;
                g.drawString(text, (width - fm.stringWidth(text)) / 2, (height - fm.getHeight()) / 2 + fm.getAscent());
            } catch (Throwable noFonts) {
                // headless system without fonts: the icon stays unlabelled
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
