/*
 * Wraps the issuer string that incoming JWT tokens are expected to name, so CDI can inject it.
 */
package se.pelrabex.live.web.injection;

/**
 * Expected issuer of JWT tokens.
 */
public class IdpIssuer {

    private final String issuer;

    public IdpIssuer(String issuer) {
        this.issuer = issuer;
    }

    public String getIssuer() {
        return issuer;
    }

}
