package se.pelrabex.live.web.resources;

import jakarta.annotation.security.DeclareRoles;
import jakarta.annotation.security.RolesAllowed;
import jakarta.inject.Inject;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

import se.pelrabex.live.web.beans.LiveCacheBean;
import se.pelrabex.live.web.beans.PagesBean;
import se.pelrabex.live.web.beans.RequestValidationBean;
import se.pelrabex.mt.backend.dto.live.MtbLiveConfigDto;

/**
 * Handles the servicing of Angular based html pages.
 */
@Path("/")
@DeclareRoles({ "LIVE_ACCESS" })
@RolesAllowed("LIVE_ACCESS")
public class AngularPageResource {

  private static final Logger LOG =
      Logger.getLogger(AngularPageResource.class.getName());

  @Context
  private UriInfo uriInfo;

  @Inject
  private PagesBean pagesBean;

  @Inject
  private RequestValidationBean requestValidator;

  @Inject
  private LiveCacheBean liveCache;

  /**
   * @return the root page of the given context.
   */
  @GET
  @Produces(MediaType.TEXT_HTML)
  @Path("{context-root}")
  public Response getIndex(@PathParam("context-root") String contextRoot) {
    LOG.info("GET " + uriInfo.getPath() + " contextRoot=" + contextRoot);
    return getResponse(contextRoot);
  }

  /**
   * @return the page for any path below the given context.
   */
  @GET
  @Produces(MediaType.TEXT_HTML)
  @Path("{context-root}/{path: .*}")
  public Response wildcard(@PathParam("context-root") String contextRoot) {
    // The trailing path is not used: every deep link under a context gets the same page, so
    // routing below the context happens in the browser.
    LOG.info("GET " + uriInfo.getPath());
    return getResponse(contextRoot);
  }

  /**
   * @return the html for the given context root. In case of loading or error,
   * the corresponding page will be returned instead.
   */
  private Response getResponse(String contextRoot) {
    // convert parameters into relevant entities
    final var requestValidation =
        requestValidator.validateContextRoot(contextRoot).orThrow();

    // take different actions depending on the state of the requested context
    return switch (liveCache.getContextLoadingStatus(
        requestValidation.entity("configId", MtbLiveConfigDto.Id.class))) {
      // The switch expression has no default, so adding a loading status fails to compile until it
      // is handled here. Loading and error pages are sent with status 200.
      case LOADING -> Response.ok(getLoadingPage(), MediaType.TEXT_HTML).build();
      case PUBLISH_PROFILE_ERROR ->
          Response.ok(getErrorPage(), MediaType.TEXT_HTML).build();
      // A refreshing context is still served its real index page; only LOADING and
      // PUBLISH_PROFILE_ERROR swap in a placeholder page.
      case REFRESHING, DONE -> Response
          .ok(pagesBean.getIndexHTML(contextRoot, getExtensionScriptUrl(contextRoot)),
              MediaType.TEXT_HTML)
          .build();
    };
  }

  /**
   * @param contextRoot unique identifier of a context
   * @return the publicly accessible path to the script containing the Angular
   * extension.
   */
  private String getExtensionScriptUrl(String contextRoot) {
    var uri = uriInfo.getBaseUriBuilder().path(contextRoot).path("api")
        .path("extensions.js").build();
    return uri.getRawPath();
  }

  /**
   * @return the text content of the resource
   * 'publish-profile-not-configured.html'
   */
  private String getErrorPage() {
    try (var inputStream = AngularPageResource.class
        .getResourceAsStream("/publish-profile-not-configured.html")) {
      return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      // Surfaces as a 500 response. The file is read again on every request; nothing is cached.
      throw new WebApplicationException(
          "Failed to read the 'publish-profile-not-configured.html' file.");
    }
  }

  /**
   * @return the text content of the resource
   * 'live-publication-is-loading.html'
   */
  private String getLoadingPage() {
    try (var inputStream = AngularPageResource.class
        .getResourceAsStream("/live-publication-is-loading.html")) {
      return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new WebApplicationException(
          "Failed to read the 'live-publication-is-loading.html' file.");
    }
  }
}
