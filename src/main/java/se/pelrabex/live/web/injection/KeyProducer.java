/*
 * Provides a KeyStore that fetches the identity provider's RSA public key over HTTP on first use
 * and then keeps it. The host comes from a container resource. Each producer call builds a new
 * KeyStoreImpl, so the cached key belongs to that instance, not to the application.
 */
package se.pelrabex.live.web.injection;

import jakarta.annotation.Resource;
import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Produces;
import jakarta.enterprise.inject.spi.InjectionPoint;
import jakarta.json.Json;

import java.io.InputStream;
import java.net.URL;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

@ApplicationScoped
public class KeyProducer {

    @Resource(lookup = "idpHost")
    private String idpHost;

    @Produces
    public KeyStore getKeyStore(InjectionPoint ip) {
        return new KeyStoreImpl(idpHost);
    }

    /**
     * Implementation of server keystore.
     */
    private static final class KeyStoreImpl implements KeyStore {

        /**
         * Stays null until the first successful fetch. A failed fetch leaves it null, so the next
         * call tries the request again.
         */
        private PublicKey idpPublicKey;

        private final String idpHost;

        public KeyStoreImpl(String idpHost) {
            this.idpHost = idpHost;
        }

        @Override
        public PublicKey getIdpPublicKey() {
            // The lock makes concurrent first calls fetch only once. Later calls return the stored
            // key under the same lock.
            synchronized (this) {
                if (idpPublicKey == null) {
                    final String fullUrl = idpHost + "/idp-web/ws/api/v1/keys";
                    try (final InputStream in = new URL(fullUrl).openStream()) {
                        final String key = Json.createReader(in).readObject().getString("public-key");
                        idpPublicKey = createPublicKey(key);
                    } catch (Exception ex) {
                        throw new RuntimeException("Failed to fetch IDP public key.", ex);
                    }
                }
                return idpPublicKey;
            }
        }

        /**
         * Expects the PEM header at the very start of the string: it skips the header by its
         * length, cuts at the footer, and Base64-decodes what lies between as an X.509 RSA key.
         * The basic decoder rejects characters outside the Base64 alphabet, line breaks included.
         */
        private static PublicKey createPublicKey(String key) throws Exception {
            final String start = "-----BEGIN PUBLIC KEY-----";
            final String end = "-----END PUBLIC KEY-----";
            final byte[] byteKey = Base64.getDecoder().decode(key.substring(start.length(), key.indexOf(end)));
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(byteKey);
            KeyFactory kf = KeyFactory.getInstance("RSA");
            return kf.generatePublic(keySpec);
        }


    }

}
