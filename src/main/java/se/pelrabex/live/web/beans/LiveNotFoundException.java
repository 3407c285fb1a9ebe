/*
 * Provides a 404 not-found error that an EJB container passes to the caller unchanged;
 * MtBackendRestBean raises it when mt-backend answers 404.
 */
package se.pelrabex.live.web.beans;

import jakarta.ejb.ApplicationException;
import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.core.Response;

@ApplicationException
public class LiveNotFoundException extends NotFoundException {

  public LiveNotFoundException() {
    super();
  }

  public LiveNotFoundException(String message) {
    super(message);
  }

  public LiveNotFoundException(Response response) {
    super(response);
  }

  public LiveNotFoundException(String message, Response response) {
    super(message, response);
  }

  public LiveNotFoundException(Throwable cause) {
    super(cause);
  }

  public LiveNotFoundException(String message, Throwable cause) {
    super(message, cause);
  }

  public LiveNotFoundException(Response response, Throwable cause) {
    super(response, cause);
  }

  public LiveNotFoundException(String message, Response response, Throwable cause) {
    super(message, response, cause);
  }
}
