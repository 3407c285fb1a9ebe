/*
 * Wraps a JAX-RS client for the mt-backend REST API under a base URL built from the injected host.
 * init builds one client per bean instance with JSON mapping, timeouts and, when a key is
 * injected, an x-api-key header filter; destroy closes it. The get, post, put and isAvailable
 * helpers send a request built by request, read the entity on a 2xx status, and otherwise raise an
 * exception: PaymentRequiredException on 402, or the status-specific exception chosen by
 * throwError.
 */
package se.pelrabex.live.web.beans;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.annotation.Resource;
import jakarta.ejb.Stateless;
import jakarta.inject.Inject;
import jakarta.ws.rs.InternalServerErrorException;
import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.client.ClientRequestFilter;
import jakarta.ws.rs.client.Entity;
import jakarta.ws.rs.client.Invocation;
import jakarta.ws.rs.client.WebTarget;
import jakarta.ws.rs.core.GenericType;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.jackson.JacksonFeature;

import se.pelrabex.live.web.CustomObjectMapperProvider;
import se.pelrabex.live.web.PaymentRequiredException;
import se.pelrabex.live.web.injection.MtBackendApiKey;

@Stateless
public class MtBackendRestBean {

  private static final Logger LOG = Logger.getLogger(MtBackendRestBean.class.getName());

  @Resource(lookup = "mtBackendHost")
  private String mtBackendHost;

  @Inject
  private MtBackendApiKey apiKey;

  private String apiUrl;
  private Client client;

  @PostConstruct
  public void init() {
    // The host is prefixed with no slash inserted, so a host string ending in a slash yields a
    // double slash before mt-backend.
    apiUrl = mtBackendHost + "/mt-backend/api/v1";

    // configure the client
    ClientConfig cfg = new ClientConfig();
    cfg.register(JacksonFeature.class);
    cfg.register(new CustomObjectMapperProvider());
    if(apiKey != null)
      cfg.register((ClientRequestFilter) requestContext -> {
        // The key is read from the injected object on each outgoing request, not captured once at
        // init.
        requestContext.getHeaders().add("x-api-key", apiKey.getKey());
      });
    client = ClientBuilder.newBuilder().withConfig(cfg)
      .connectTimeout(10, TimeUnit.SECONDS)
      .readTimeout(1, TimeUnit.MINUTES)
      .build();
  }

  @PreDestroy
  public void destroy() {
    client.close();
  }

  public <T> T get(Class<T> type, String uri, Object... params) {
    Response r = request(uri, params).get();
    if (is2xx(r))
      return r.readEntity(type);
    r.close();
    if(isPaymentRequired(r))
      throw new PaymentRequiredException("LiveView not allowed");
    // throwError always throws, so its generic return only lets this line compile; the uri serves
    // as the message prefix.
    return throwError(uri, "GET", r);
  }

  public <T> T get(GenericType<T> type, String uri, Object... params) {
    Response r = request(uri, params).get();
    if (is2xx(r))
      return r.readEntity(type);
    r.close();
    if(isPaymentRequired(r))
      throw new PaymentRequiredException("LiveView not allowed");
    return throwError(uri, "GET", r);
  }

  public <T> T post(Class<T> type, String uri, Object payload) {
    Response r = request(uri).post(Entity.entity(payload, MediaType.APPLICATION_JSON_TYPE));
    // 204 is checked before 2xx so an empty body returns null instead of an attempt to read an
    // entity.
    if(r.getStatus() == Response.Status.NO_CONTENT.getStatusCode())
      return null;
    if (is2xx(r))
      return r.readEntity(type);
    r.close();
    if(isPaymentRequired(r))
      throw new PaymentRequiredException("LiveView not allowed");
    return throwError(uri, "POST", r);
  }

  public <T> T post(GenericType<T> type, String uri, Object payload) {
    Response r = request(uri).post(Entity.entity(payload, MediaType.APPLICATION_JSON_TYPE));
    if(r.getStatus() == Response.Status.NO_CONTENT.getStatusCode())
      return null;
    if (is2xx(r))
      return r.readEntity(type);
    r.close();
    if(isPaymentRequired(r))
      throw new PaymentRequiredException("LiveView not allowed");
    return throwError(uri, "POST", r);
  }

  public Void put(String uri, Object payload) {
    Response r = request(uri).put(Entity.entity(payload, MediaType.APPLICATION_JSON_TYPE));
    // Closes the response before any status check and tests 402 ahead of 2xx; a success returns
    // null.
    r.close();
    if(isPaymentRequired(r))
      throw new PaymentRequiredException("LiveView not allowed");
    if (!is2xx(r))
      return throwError(uri, "PUT", r);
    else
      return null;
  }

  public boolean isAvailable(String uri, Object... params) {
    Response r = request(uri, params).head();
    // 404 answers false rather than raising; 2xx gives true and any other status throws through
    // throwError.
    if (r.getStatus() == 404)
      return false;
    if (is2xx(r))
      return true;
    return throwError(uri, "isAvailable", r);
  }

  /**
   * Builds a request to the mt-backend API; params are read as alternating query parameter names and values.
   */
  public Invocation.Builder request(String uri, Object... params) {
    WebTarget target = client.target(apiUrl).path(uri);

    // Reads params as name/value pairs via toString; the bound length-1 drops an unpaired trailing
    // element, e.g. ("lang","sv","x") adds only lang=sv, and a null param throws
    // NullPointerException.
    for(int i = 0; i < params.length-1; i += 2) {
      target = target.queryParam(params[i].toString(), params[i + 1].toString());
    }

    return target.request();
  }

  public <T> T throwError(String userMessage, String method, Response response) throws WebApplicationException {
    URI requestUri = getUriFromResponse(response);
    String message = String.format("%s (mt-backend request returned status %s '%s' for request %s '%s')", userMessage, response.getStatus(), response.getStatusInfo(), method, requestUri);
    response.close();
    WebApplicationException ex = null;
    // 404 maps to LiveNotFoundException, 500 to InternalServerErrorException and any other status
    // to a WebApplicationException carrying it; the method never returns normally.
    if(response.getStatus() == 404)
      ex = new LiveNotFoundException(message);
    else if(response.getStatus() == 500)
      ex = new InternalServerErrorException(message);
    else
      ex = new WebApplicationException(message, response.getStatus());
    throw ex;
  }

  /*
   * Reads the resolved request URI from private fields of the response
   * via reflection, for use in error messages.
   */
  private URI getUriFromResponse(Response response) {
    try {
      // find and dig out the context
      Field contextField = response.getClass().getDeclaredField("context");
      contextField.setAccessible(true);
      Object context = contextField.get(response);
      // find and dig out the resolvedUri
      Field resolvedUriField = context.getClass().getDeclaredField("resolvedUri");
      resolvedUriField.setAccessible(true);
      return (URI)resolvedUriField.get(context);
    } catch (Exception ex) {
      LOG.log(Level.WARNING,"Failed to extract URI from response", ex);
      return null;
    }
  }

  private boolean is2xx(Response r) {
    return r.getStatus() >= 200 && r.getStatus() < 300;
  }

  private boolean isPaymentRequired(Response r) {
    return r.getStatus() == 402; // payment required
  }
}
