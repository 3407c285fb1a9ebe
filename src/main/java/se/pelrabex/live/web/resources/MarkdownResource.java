/*
 * Serves a Markdown view of a live configuration through JAX-RS endpoints: a start-page redirect,
 * a navigation tree, search results and one page per model. Each endpoint first checks the
 * "markdown" feature flag. It then validates the context root to get the config id and looks up
 * the cached live config. Model pages are built from nested helpers that each return a Markdown
 * fragment, or an empty string when there is nothing to show. A RequestDetails record is passed
 * down so titles are picked in the layout's default locale, and heading depth grows one level per
 * nesting step. Pages link to each other with relative .md paths, so a reader can move between
 * models, objects and relations.
 */
package se.pelrabex.live.web.resources;

import jakarta.annotation.security.DeclareRoles;
import jakarta.annotation.security.RolesAllowed;
import jakarta.inject.Inject;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.QueryParam;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriBuilder;
import jakarta.ws.rs.core.UriInfo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import se.pelrabex.live.web.beans.LiveBean;
import se.pelrabex.live.web.beans.LiveCacheBean;
import se.pelrabex.live.web.beans.PagesBean;
import se.pelrabex.live.web.beans.ReadRunnerBean;
import se.pelrabex.live.web.beans.RequestValidationBean;
import se.pelrabex.live.web.dto.pages.PagesModelSummaryDto;
import se.pelrabex.live.web.dto.pages.live.PagesTreeBaseDto;
import se.pelrabex.live.web.dto.pages.live.PagesTreeModelNodeDto;
import se.pelrabex.live.web.injection.Features;
import se.pelrabex.mt.backend.dto.documents.MtbDocumentDto;
import se.pelrabex.mt.backend.dto.documents.MtbDocumentIdDto;
import se.pelrabex.mt.backend.dto.documents.MtbResolveDocumentDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveAttributeDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveConfigDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveFullModelDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveModelDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveModelObjectDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveRelationDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveSearchResultDto;
import se.pelrabex.web.java.rest.RequestValidation;

/**
 * Every endpoint requires the LIVE_ACCESS role, and the context-root path segment selects which
 * live configuration is served.
 */
@Path("/{context-root}/api")
@DeclareRoles("LIVE_ACCESS")
@RolesAllowed("LIVE_ACCESS")
public class MarkdownResource {
  
  /**
   * Only used to explain how to enable the feature when a request is rejected.
   */
  private static final Logger LOG = Logger.getLogger(MarkdownResource.class.getName());
 
  /**
   * Injected per request; getIndex starts its redirect URL from the absolute path of the current
   * request.
   */
  @Context
  private UriInfo uriInfo;
  
  @Inject
  private LiveCacheBean liveCache;
  
  @Inject
  private RequestValidationBean requestValidator;
  
  @Inject
  private PagesBean pagesBean;
  
  @Inject
  private ReadRunnerBean readRunner;
  
  @Inject
  private LiveBean liveBean;
  
  /**
   * Holds the enabled feature flags that assertFeatureEnabled checks.
   */
  @Inject
  private Features features;
  
  /**
   * Per-request values shared by the rendering helpers. currentModelWebId is the model id exactly
   * as given in the URL, and currentModelUUID is the resolved model. currentModelUUID is null for
   * the navigation page, so only getModel reaches the helpers that compare against it.
   */
  private static record RequestDetails(
      LiveCacheBean.CachedLiveConfig cfg, 
      String contextRoot, 
      String currentModelWebId, 
      UUID currentModelUUID) {}
  
  /**
   * Renders the model tree as a nested Markdown bullet list, with one line per model linking to
   * models/<webId>.md. The roots come from the cached model tree of the validated config. Each
   * root is expanded depth-first by buildTree.
   */
  @GET
  @Produces("text/markdown")
  @Path("navigation.md")
  public String getNavigation(@PathParam("context-root") String contextRoot) {
    this.assertFeatureEnabled();
    
    // Throws if the context root does not validate; on success the validation carries the configId
    // entity read below.
    RequestValidation validation = this.requestValidator.validateContextRoot(contextRoot)
        .orThrow();
    
    MtbLiveConfigDto.Id configId = validation.entity(
        "configId", 
        MtbLiveConfigDto.Id.class);
    
    LiveCacheBean.CachedLiveConfig cfg = this.liveCache.getLiveConfig(
        validation.entity(
            "configId", 
            MtbLiveConfigDto.Id.class));
    
    // buildTree and getTitle only read cfg here, so the current-model fields need no real values.
    RequestDetails reqDetails = new RequestDetails(cfg, contextRoot, contextRoot, null);
    
    PagesTreeBaseDto modelTree = this.liveCache.getLiveConfig(configId).getModelTree();
    
    StringBuilder builder = new StringBuilder();
    
    // Shared by all roots, so a model reachable from several roots or parents is listed only under
    // the first one reached.
    Set<UUID> visited = new HashSet<>();
    for (PagesTreeModelNodeDto root : modelTree.getRoots()) {
      buildTree(builder, root, visited, 0, modelTree.getChildren(), reqDetails);
    }
    
    return builder.toString();
  }

  /**
   * Makes every endpoint answer 404 unless "markdown" is among the enabled features, so the API
   * looks absent rather than forbidden.
   */
  private void assertFeatureEnabled() {
    if (!this.features.hasFeature("markdown")) {
      LOG.warning("Experimental feature markdown not enabled, create a JNDI property called 'features' and set the value to 'markdown' (comma separated list).");
      throw new NotFoundException();
    }
  }

  /**
   * Appends one bullet for the node, then recurses into its children with level + 1. Indentation
   * is four spaces per level, so a node at level 2 becomes eight spaces followed by "-
   * [Title](models/x.md)".
   */
  private void buildTree(
      StringBuilder builder, 
      PagesTreeModelNodeDto node, 
      Set<UUID> visited, 
      int level, 
      Map<UUID, List<PagesTreeModelNodeDto>> children, 
      RequestDetails reqDetails) {
    // Marking the node before recursing stops a cycle in the tree data from recursing forever.
    if (visited.contains(node.getId())) return;
    visited.add(node.getId());
    
    for (int i = 0; i < level; i++) {
      builder.append("    ");
    }
    builder.append("- ").append(link("models/" + node.getWebId() + ".md", getTitle(node.getTitles(), reqDetails))).append("\n");
    // Children are keyed by parent id. The cached tree holds only the roots' children; deeper
    // levels are loaded here.
    for (PagesTreeModelNodeDto child : children.containsKey(node.getId()) ? children.get(node.getId())
        : this.liveBean.getModelTreeChildren(reqDetails.cfg.getLiveId(), node.getId())) {
      buildTree(builder, child, visited, level + 1, children, reqDetails);
    }
  }
  
  /**
   * Lists search matches for q, searched in the layout's default locale. Model matches ("m") link
   * to the model page, and object matches ("o") link to the model page with the object ref as a
   * fragment. Matches of any other type are left out.
   */
  @GET
  @Produces("text/markdown")
  @Path("search.md")
  public String getSearchResults(
      @PathParam("context-root") String contextRoot, 
      @QueryParam("q") String searchQuery) {
    this.assertFeatureEnabled();
    
    // A missing q returns usage text instead of an error; an empty q is still passed to the
    // search.
    if (searchQuery == null) {
      return "To search for a string add a query parameter called q to this endpoint. Example search.md?q=searchquery";
    }
    
    RequestValidation validation = requestValidator.validateContextRoot(contextRoot)
        .orThrow();
    
    LiveCacheBean.CachedLiveConfig cfg = this.liveCache.getLiveConfig(
        validation.entity(
            "configId", 
            MtbLiveConfigDto.Id.class));
    
    List<MtbLiveSearchResultDto> result = this.pagesBean.search(
        validation.entity("configId", MtbLiveConfigDto.Id.class), 
        searchQuery, 
        cfg.getLayout().getDefaultLocale());
    
    // A null result means the search could not run; the message is returned as normal Markdown
    // content.
    if (result == null) {
      return "Search currently not working, try again in 10 seconds";
    }
    
    StringBuilder builder = new StringBuilder();
    builder.append("# Search results\n");
    builder.append("\n");
    for (MtbLiveSearchResultDto match : result) {
      if ("m".equals(match.getType())) {
        builder.append("- ").append(link("models/" + match.getId() + ".md", match.getTitle())).append("\n");
      } else if ("o".equals(match.getType())) {
        builder.append("- ").append(link("models/" + match.getId() + ".md#" + match.getObjectRef(), match.getTitle())).append("\n");
      }
    }
    
    return builder.toString();
  }
  
  /**
   * Answers with a 303 redirect to the start model's Markdown page. The absolute URL is rebuilt
   * from X-Forwarded-Proto and X-Forwarded-Host when present, so behind a proxy the Location
   * header points at the forwarded scheme and host.
   */
  @GET
  @Produces("text/markdown")
  @Path("index.md")
  public Response getIndex(@PathParam("context-root") String contextRoot, @Context HttpHeaders headers) {
    this.assertFeatureEnabled();
    
    RequestValidation validation = this.requestValidator.validateContextRoot(contextRoot)
        .orThrow();

    LiveCacheBean.CachedLiveConfig cfg = this.liveCache.getLiveConfig(
        validation.entity(
            "configId", 
            MtbLiveConfigDto.Id.class));
    
    UriBuilder uriBuilder = uriInfo.getAbsolutePathBuilder();
    
    String forwardedProto = headers.getHeaderString("X-Forwarded-Proto");
    String forwardedHost = headers.getHeaderString("X-Forwarded-Host");
    if (forwardedProto != null) uriBuilder.scheme(forwardedProto);
    if (forwardedHost != null) {
      // Splits host and port, e.g. "example.org:8443" gives host example.org and port 8443; a
      // non-numeric port makes parseInt throw.
      if (forwardedHost.contains(":")) {
        String[] parts = forwardedHost.split(":");
        uriBuilder.host(parts[0]);
        uriBuilder.port(Integer.parseInt(parts[1]));
      } else {
        uriBuilder.host(forwardedHost);
        // In UriBuilder, -1 clears the port, so the port of the internal request is not carried
        // over and the scheme's default applies.
        uriBuilder.port(-1);
      }
    }
    
    // Replaces the whole request path, so the redirect always points at
    // models/<startModelWebId>.md under /live/<contextRoot>/api.
    uriBuilder.replacePath("/live/" + contextRoot + "/api/models/" + cfg.getLayout().getStartModelWebId() + ".md");
    
    return Response.seeOther(uriBuilder.build())
        .build();
  }
  
  /**
   * Renders one model: a title heading with its type, a link to the HTML page, then descriptions,
   * attributes, documents and objects, and finally navigation links. The validations run in order
   * (context root, publish profile, model id), and each orThrow stops at the first failure.
   */
  @GET
  @Produces("text/markdown")
  @Path("models/{model-id}.md")
  public String getModel(
      @PathParam("context-root") String contextRoot, 
      @PathParam("model-id") String uuidOrWebId) {
    this.assertFeatureEnabled();
    
    RequestValidation validation = this.requestValidator.validateContextRoot(contextRoot)
        .orThrow()
        .and(this.requestValidator::validatePublishProfile)
        .orThrow()
        .and(v -> this.requestValidator.validateModelUuidOrWebId(v, uuidOrWebId))
        .orThrow();
    
    MtbLiveConfigDto.Id configId = validation.entity(
        "configId", 
        MtbLiveConfigDto.Id.class);
    
    LiveCacheBean.CachedLiveConfig cfg = this.liveCache.getLiveConfig(
        validation.entity(
            "configId", 
            MtbLiveConfigDto.Id.class));
    
    // Set by validateModelUuidOrWebId, so it holds the resolved UUID whether the URL gave a UUID
    // or a web id.
    UUID modelUuid = validation.entity("modelUuid", UUID.class);
    
    RequestDetails reqDetails = new RequestDetails(cfg, contextRoot, uuidOrWebId, modelUuid);
    
    MtbLiveFullModelDto model = this.pagesBean.getModel(configId, modelUuid);
    
    StringBuilder builder = new StringBuilder();
    builder.append("# " + getTitle(model.getTitles(), reqDetails) + " (" + model.getType() + ")").append("\n\n");
    
    // Absolute path, unlike the relative .md links, because it points at the HTML view outside
    // /api.
    builder.append(link("/live/" + contextRoot + "/" + uuidOrWebId, "Link to this model in HTML")).append("\n");
    // Top-level sections of the model page use "##" headings.
    builder.append(getAttributesMd(model.getDescriptions(), reqDetails, 2));
    builder.append(getAttributesMd(model.getAttributes(), reqDetails, 2));
    builder.append(getDocuments(model.getDocuments(), reqDetails, 2));
    builder.append(getObjectsMd(model.getObjects(), reqDetails, 2));
    
    // The page lives under models/, so "../" reaches the sibling endpoints.
    builder.append(heading(2)).append("Navigation links\n");
    builder.append("- ").append(link("../index.md", "Start")).append("\n");
    builder.append("- ").append(link("../navigation.md", "Navigation tree")).append("\n");
    builder.append("- ").append(link("../search.md", "Search")).append("\n");
    
    return builder.toString();
  }
  
  /**
   * Groups the document ids by source and resolves each group with one call, using the language
   * UUID of the default locale. The results are merged and sorted by title across all sources. For
   * example, ids a(X), b(Y), c(X) give two calls: X with [a, c] and Y with [b]. Returns an empty
   * string when no ids are given or nothing resolves, so no heading is written.
   */
  private String getDocuments(List<MtbDocumentIdDto> documentIDs, RequestDetails reqDetails, int level) {
    if (documentIDs == null || documentIDs.isEmpty()) {
      return "";
    }
    
    Map<String, List<String>> documentIDsBySource = documentIDs.stream().collect(Collectors.groupingBy(
        MtbDocumentIdDto::getSource, 
        Collectors.mapping(MtbDocumentIdDto::getId, Collectors.toList())));
    
    MtbLiveLocaleDto locale = reqDetails.cfg.getLayout().getDefaultLocale();
    UUID languageUUID = reqDetails.cfg.getLanguageUuid(locale);
    List<MtbDocumentDto> documents = documentIDsBySource.entrySet().stream()
        .flatMap(entry -> {
          MtbResolveDocumentDto dto = new MtbResolveDocumentDto();
          dto.setLanguage(languageUUID);
          dto.setDocumentKeys(entry.getValue());
          return this.readRunner.resolveDocuments(reqDetails.cfg.getRepositoryUUID(), dto, entry.getKey()).stream();
        })
        .sorted(Comparator.comparing(MtbDocumentDto::getTitle))
        .toList();
    
    if (documents.isEmpty()) {
      return "";
    }
    
    StringBuilder builder = new StringBuilder();
    builder.append(heading(level)).append("Documents\n");
    for (MtbDocumentDto document : documents) {
      builder.append("- ").append(link(document.getLink(), document.getTitle())).append("\n");
    }
    return builder.toString();
  }

  /**
   * Writes an "Objects" heading at level and renders each object one level deeper. On a model page
   * that is "##" for the section and "###" per object.
   */
  private String getObjectsMd(List<MtbLiveModelObjectDto> objects, RequestDetails reqDetails, int level) {
    if (objects == null || objects.isEmpty()) {
      return "";
    }
    
    StringBuilder builder = new StringBuilder();
    builder.append(heading(level)).append("Objects\n");
    objects.forEach(obj -> builder.append(getObjectMd(obj, reqDetails, level + 1)));
    return builder.toString();
  }
  
  /**
   * Starts with an HTML anchor named after the object's web id, so fragment links of the form
   * model.md#id can jump to it. All sub-sections use level + 1; for an object at "###", its
   * attributes and relations use "####".
   */
  private String getObjectMd(MtbLiveModelObjectDto obj, RequestDetails reqDetails, int level) {
    StringBuilder builder = new StringBuilder();
    builder.append("<a name=\"" + obj.getWebId() + "\"></a>\n");
    builder.append(heading(level)).append(getTitle(obj.getTitles(), reqDetails)).append(" (" + obj.getType() + ")").append("\n");
    
    // Points at the current model's HTML page and selects the object through the object query
    // parameter.
    builder.append(link("/live/" + reqDetails.contextRoot + "/" + reqDetails.currentModelWebId + "?object=" + obj.getWebId(), "Link to this object in HTML")).append("\n");
    builder.append(getAttributesMd(obj.getDescriptions(), reqDetails, level + 1));
    builder.append(getAttributesMd(obj.getAttributes(), reqDetails, level + 1));
    
    builder.append(getRelations(obj.getFromRelations(), "Outgoing relationships", reqDetails, level + 1));
    builder.append(getRelations(obj.getToRelations(), "Incoming relationships", reqDetails, level + 1));
    builder.append(getUsedIn(obj.getUsedIn(), reqDetails, level + 1));
    builder.append(getBreakdowns(obj.getBreaksDownTo(), reqDetails, level + 1));
    
    builder.append(getDocuments(obj.getDocuments(), reqDetails, level + 1));
    
    return builder.toString();
  }
  
  /**
   * Lists the models that use the object, with sibling links "<webId>.md" because the page is
   * itself under models/.
   */
  private String getUsedIn(List<MtbLiveModelDto> usedIn , RequestDetails reqDetails, int level) {
    if (usedIn == null || usedIn.isEmpty()) {
      return "";
    }
    
    if (usedIn.size() == 1 && usedIn.getFirst().getUuid().equals(reqDetails.currentModelUUID)) {
      // object is only used in the current model
      return "";
    }
    
    StringBuilder builder = new StringBuilder();
    builder.append(heading(level)).append("Used in models\n");
    for (MtbLiveModelDto model : usedIn) {
      builder.append("- ").append(link(model.getWebId() + ".md", getTitle(model.getTitles(), reqDetails))).append("\n");
    }

    return builder.toString();
  }
  
  /**
   * Any parse failure counts as "not a UUID", and callers then treat the string as a web id.
   */
  private static boolean isUUID(String str) {
    try {
      UUID.fromString(str);
      return true;
    } catch (Exception ex) {
      return false;
    }
  }
  
  /**
   * Entries may be UUIDs or web ids. Web ids are resolved through the config's id cache, and all
   * summaries are then fetched in one batched call. The models are listed in their original order.
   * Entries whose web id does not resolve, or that have no summary, are skipped, but the heading
   * is still written.
   */
  private String getBreakdowns(List<String> breaksDownTo, RequestDetails reqDetails, int level) {
    if (breaksDownTo == null || breaksDownTo.isEmpty()) {
      return "";
    }
    
    // Compares strings, so only a UUID entry matches here; a lone web id naming the current model
    // is still listed.
    if (breaksDownTo.size() == 1 && breaksDownTo.getFirst().equals(reqDetails.currentModelUUID.toString())) {
      // object breaks down to only the current model
      return "";
    }
    
    // UUID entries are collected first and resolved web ids second; the order does not matter
    // because summaries are looked up by UUID.
    List<UUID> modelUUIDs = new ArrayList<>();
    breaksDownTo.stream()
        .filter(MarkdownResource::isUUID)
        .forEach(uuid -> modelUUIDs.add(UUID.fromString(uuid)));
    breaksDownTo.stream()
        .filter(Predicate.not(MarkdownResource::isUUID))
        .map(webId -> reqDetails.cfg.getIdCache().getModelUUIDByWebId(webId))
        .filter(uuid -> uuid != null)
        .forEach(uuid -> modelUUIDs.add(uuid));
    
    Map<UUID, PagesModelSummaryDto> modelSummaries = this.pagesBean.getModelSummaries(
        reqDetails.cfg.getLiveId(), 
        modelUUIDs);
    
    StringBuilder builder = new StringBuilder();
    builder.append(heading(level)).append("Detailed in models\n");
    // Resolves each entry again so the output keeps the order of breaksDownTo; e.g. ["proc-a",
    // "<uuid1>"] lists proc-a first.
    for (String uuidOrWebId : breaksDownTo) {
      UUID uuid;
      if (isUUID(uuidOrWebId)) {
        uuid = UUID.fromString(uuidOrWebId);
      } else {
        uuid = reqDetails.cfg.getIdCache().getModelUUIDByWebId(uuidOrWebId);
      }
      if (uuid != null) {
        PagesModelSummaryDto model = modelSummaries.get(uuid);
        if (model != null) {
          builder.append("- ").append(link(model.getWebId() + ".md", getTitle(model.getTitles(), reqDetails))).append("\n");
        }
      }
    }
    
    return builder.toString();
  }
  
  /**
   * Writes one bullet per relation in the form "edgeType: [title](owningModelRef.md#objectRef)".
   * Unlike the other helpers, this one has no null check, so relations must not be null.
   */
  private String getRelations(List<MtbLiveRelationDto> relations, String heading, RequestDetails reqDetails, int level) {
    if (relations.isEmpty()) {
      return "";
    }
    
    StringBuilder builder = new StringBuilder();
    builder.append(heading(level)).append(heading).append("\n");
    relations.forEach(relation -> builder.append("- " + relation.getEdgeType() + ": " + 
        link(relation.getOwningModelRef() + ".md#" + relation.getObjectRef(), getTitle(relation.getTitles(), reqDetails))).append("\n"));
    return builder.toString();
  }
  
  /**
   * Renders one section per map entry in the map's iteration order; descriptions and attributes
   * share this renderer.
   */
  private String getAttributesMd(Map<String, MtbLiveAttributeDto> attributes, RequestDetails reqDetails, int level) {
    StringBuilder builder = new StringBuilder();
    if (attributes != null && !attributes.isEmpty()) {
      attributes.entrySet().forEach(entry -> builder.append(getAttributeMd(entry.getValue(), reqDetails, level)));
    }
    return builder.toString();
  }
  
  /**
   * Writes a heading with the attribute title, then its content in the default locale.
   */
  private String getAttributeMd(MtbLiveAttributeDto attr, RequestDetails reqDetails, int level) {
    StringBuilder builder = new StringBuilder();
    builder.append(heading(level)).append(getTitle(attr.getTitles(), reqDetails)).append("\n");
    builder.append(attr.getContents().get(locale(reqDetails))).append("\n");
    // Rich-text content gets an extra blank line so the next heading or paragraph is kept apart
    // from it in Markdown.
    if ("se.pelrabex.rich.text".equals(attr.getDataType())) {
      builder.append("\n");
    }
    return builder.toString();
  }
  
  /**
   * Returns level hashes and a space, e.g. 3 gives "### "; level 0 gives just a space.
   */
  private static String heading(int level) {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < level; i++) {
      builder.append("#");
    }
    return builder.append(" ").toString();
  }
  
  /**
   * Picks the title in the layout's default locale; the map returns null when no title exists for
   * that locale.
   */
  private String getTitle(Map<MtbLiveLocaleDto, String> titles, RequestDetails reqDetails) {
    return titles.get(locale(reqDetails));
  }

  private MtbLiveLocaleDto locale(RequestDetails reqDetails) {
    return reqDetails.cfg.getLayout().getDefaultLocale();
  }
  
  /**
   * Builds an inline Markdown link "[title](href)" with both parts inserted unchanged.
   */
  private static String link(String href, String title) {
    return "[" + title + "]" + "(" + href + ")";
  }
}
