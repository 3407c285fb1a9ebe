package se.pelrabex.live.web;

import jakarta.ejb.ApplicationException;
import jakarta.ws.rs.WebApplicationException;

/**
 * The mt-backend answered 402: this installation may not serve live publications. Application
 * exception, so the EJB container hands it to the caller unwrapped.
 */
@ApplicationException
public class PaymentRequiredException extends WebApplicationException {

    public PaymentRequiredException(String message) {
        super(message, 402);
    }
}
