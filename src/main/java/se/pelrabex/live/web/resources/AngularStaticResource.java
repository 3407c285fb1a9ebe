package se.pelrabex.live.web.resources;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import jakarta.servlet.ServletContext;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Root resource to handle static Angular resources. The static
 * resources are handled by the {@link #getAngularStaticResource()} method.
 *
 * The content is pre-compiled and found under frontend/ on the classpath.
 */
@Path("/")
public class AngularStaticResource {

  private static final Logger LOG =
      Logger.getLogger(AngularStaticResource.class.getName());

  /**
   * Matched against uriInfo.getPath(), which is relative to the base URI, so entries have no
   * leading slash. Only these exact root paths are blocked; each context gets its index HTML from
   * AngularPageResource instead.
   */
  private static final Set<String> hideRootResources =
      Set.of("index.html", "package.json");

  @Context
  private UriInfo uriInfo;

  @Context
  private ServletContext servletContext;

  /**
   * Return a page indicating that we are missing a context path.
   */
  @GET
  @Produces(MediaType.TEXT_HTML)
  public Response noContext() {
    return Response.ok(getInvalidURLPage()).build();
  }

  /**
   * @return one of the static pages located in the corresponding Angular
   * source folder. Front end JS files or pages are always named with at least
   * one dot in them.
   */
  @GET
  @Path("{path: [^/]+\\.(html|woff|woff2|ico|js|png|jpg|css)}")
  public Response getRootResource() {
    // The single segment [^/]+ limits this to files directly under the root; deeper paths go to
    // the assets/ route or to the context routes.
    return getAngularStaticResource();
  }

  /**
   * @return one of the assets needed by the angular front end, such as an
   * image.
   */
  @GET
  @Path("assets/{path: .+\\.(html|woff|woff2|ico|js|png|jpg|css)}")
  public Response getAssetResource() {
    return getAngularStaticResource();
  }

  /**
   * With the help of the {@link UriInfo} instance we get the path of the
   * resource and serve it from frontend/ on the classpath.
   *
   * <br/>
   * <br/>
   *
   * From the perspective of this class, it could be any type of resource
   * (html, js, etc.).
   *
   * @return the requested static resource as a response.
   */
  @SuppressFBWarnings({ "OS_OPEN_STREAM", "OBL_UNSATISFIED_OBLIGATION" })
  private Response getAngularStaticResource() {
    LOG.info("GET getAngularStaticResource(): '" + uriInfo.getPath() + "'");

    // some files should not be served directly from the ROOT location i.e.
    // /index.html.
    if (hideRootResources.contains(uriInfo.getPath())) {
      return Response.status(404).build();
    }

    // try to grab the resource
    var resource = uriInfo.getPath();
    // May be null for an unknown extension, in which case the response carries no explicit content
    // type.
    var mimeType = servletContext.getMimeType(resource);
    var inputStream =
        AngularStaticResource.class.getResourceAsStream("/frontend/" + resource);

    // respond with the found mime type or 404
    if (inputStream == null) {
      return Response.status(404).build();
    }

    // The stream is not closed here; it becomes the response entity and is written out after this
    // method returns.
    return Response.ok(inputStream, mimeType).build();
  }

  /**
   * @return a page informing the user that an invalid URL was requested.
   */
  private String getInvalidURLPage() {
    try (var inputStream =
        AngularStaticResource.class.getResourceAsStream("/invalid-url.html")) {
      return new String(inputStream.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new WebApplicationException(
          "Failed to read the 'invalid-url.html' file.");
    }
  }
}
