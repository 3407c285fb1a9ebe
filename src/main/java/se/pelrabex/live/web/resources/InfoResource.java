/*
 * Answers GET /api/info with a JSON object of the live version from the mvn.properties classpath
 * resource, the backend database version and the caller's email. The static getLiveVersion can
 * also be used on its own.
 */
package se.pelrabex.live.web.resources;

import jakarta.inject.Inject;
import jakarta.json.Json;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.pelrabex.live.web.auth.AuthState;
import se.pelrabex.live.web.beans.ReadRunnerBean;

/**
 * Returns information such as the version from meta files.
 */
@Path("/api/info")
public class InfoResource {

  private static final Logger LOG =
      Logger.getLogger(InfoResource.class.getName());

  @Inject
  private ReadRunnerBean readRunnerBean;

  @Inject
  private AuthState authState;

  /**
   * @return information such as the version.
   */
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response getVersion() {
    // The caller field falls back to "Anonymous" when AuthState has no user email.
    var result = Json.createObjectBuilder()
        .add("liveVersion", getLiveVersion())
        .add("dbVersion", readRunnerBean.getMtBackendVersion().getDbVersion())
        .add("caller", Objects.toString(authState.getUserEmail(), "Anonymous"));
    return Response.ok(result.build()).build();
  }

  /**
   * Catching Throwable turns a missing resource into "Unknown" rather than a failed request, since
   * Properties.load throws on a null stream.
   */
  public static String getLiveVersion() {
    try (var in =
        InfoResource.class.getResourceAsStream("/mvn.properties")) {
      final var props = new Properties();
      props.load(in);
      // Yields null, not "Unknown", if the file lacks the live.version key.
      return props.getProperty("live.version");
    } catch (Throwable t) {
      LOG.log(Level.WARNING, "Failed to read version info.", t);
      return "Unknown";
    }
  }
}
