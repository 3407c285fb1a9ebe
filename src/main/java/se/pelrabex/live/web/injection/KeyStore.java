package se.pelrabex.live.web.injection;

import java.security.PublicKey;

/**
 * Information required to access needed public keys
 * to validate signature in JWT tokens.
 */
public interface KeyStore {

    /**
     * Get public key of the IDP instance which incoming
     * JWT HTTPS requests to live instances originate from.
     *
     * @return The key
     */
    public PublicKey getIdpPublicKey();

}
