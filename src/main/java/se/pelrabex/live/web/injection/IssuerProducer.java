/*
 * Supplies the IdpIssuer bean through CDI. The producer method builds a new holder with a fixed
 * issuer value each time it is called.
 */
package se.pelrabex.live.web.injection;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Produces;
import jakarta.enterprise.inject.spi.InjectionPoint;
import jakarta.inject.Inject;

import java.util.logging.Logger;

@ApplicationScoped
public class IssuerProducer {

    @Inject
    private Logger LOG;

    @Produces
    public IdpIssuer getIdpIssuer(InjectionPoint ip) {
        return new IdpIssuer("idp.example");
    }

}
