/*
 * Validates bearer JWTs for the container's identity store handler. A JWTCredential is parsed
 * against the configured issuer and the IdP public key. Its subject becomes the caller and its
 * comma-separated group claim becomes the caller groups. A successful parse also copies the login
 * name, first and last name and the raw token into the injected AuthState. Any other credential
 * type is answered with NOT_VALIDATED_RESULT.
 */
package se.pelrabex.live.web.auth;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.Jws;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;

import jakarta.annotation.PostConstruct;
import jakarta.enterprise.context.RequestScoped;
import jakarta.inject.Inject;
import jakarta.security.enterprise.credential.Credential;
import jakarta.security.enterprise.identitystore.CredentialValidationResult;
import jakarta.security.enterprise.identitystore.IdentityStore;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.pelrabex.live.web.injection.IdpIssuer;
import se.pelrabex.live.web.injection.KeyStore;

@RequestScoped
public class LiveIdentityStore implements IdentityStore {

    @Inject private KeyStore keyStore;
    @Inject private IdpIssuer idpIssuer;
    @Inject private Logger LOG;

    @Inject private HttpServletRequest httpRequest;
    @Inject private AuthState authState;

    @PostConstruct
    public void init() {

    }

    @Override
    public CredentialValidationResult validate(Credential credential) {
        // Only JWTCredential is handled; a bad token or one without a subject gives INVALID_RESULT
        // and a SEVERE log line.
        if (credential instanceof JWTCredential jwtCredential) {
            String token = jwtCredential.getToken();
            TokenValidation tokenValidation = validateToken(token);
            if (!tokenValidation.valid) {
                return invalid("Token is not valid");
            }

            String claimedUserId = tokenValidation.userId;
            if (claimedUserId == null) {
                return invalid("Token is not valid");
            }

            // Groups are never null here, because TokenValidation substitutes an empty set.
            return new CredentialValidationResult(claimedUserId, tokenValidation.groups);
        }

        return CredentialValidationResult.NOT_VALIDATED_RESULT;
    }

    /**
     * Returns the groups validate already placed in the result, so no further lookup is made; a
     * null result gives an empty set.
     */
    @Override
    public Set<String> getCallerGroups(CredentialValidationResult validationResult) {
        if (validationResult == null) {
            LOG.severe("The validation result is null, cannot get caller groups.");
            return Collections.emptySet();
        }
        return validationResult.getCallerGroups();
    }

    @Override
    public Set<ValidationType> validationTypes() {
        // Declares both validation and group provision, so the handler may use this store for
        // either.
        return Set.of(ValidationType.VALIDATE, ValidationType.PROVIDE_GROUPS);
    }

    @Override
    public int priority() {
        return 10;
    }

    private CredentialValidationResult invalid(String message, Object... params) {
        LOG.log(Level.SEVERE, message);
        return CredentialValidationResult.INVALID_RESULT;
    }

    /**
     * A missing key store or any JwtException (bad signature, wrong issuer, malformed or expired
     * token) yields an invalid TokenValidation rather than an exception.
     */
    private TokenValidation validateToken(String token) {
        if (keyStore == null) {
            LOG.severe("Could not locate key store.");
            return new TokenValidation(false, null, null);
        }

        try {
            // requireIssuer makes a mismatching iss claim fail parsing, and the signature is
            // checked against the IdP public key.
            Jws<Claims> claims = Jwts.parser()
                    .requireIssuer(idpIssuer.getIssuer())
                    .setSigningKey(keyStore.getIdpPublicKey())
                    .parseClaimsJws(token);

            Set<String> groups = new HashSet<>();
            // The claim is one string split on commas without trimming: LIVE_ACCESS,ADMIN gives
            // LIVE_ACCESS and ADMIN, while a space after the comma would stay at the start of the
            // second name.
            String groupIds = claims.getBody().get(Constants.JWT_GROUP_LIST, String.class);
            if (groupIds != null) {
                groups.addAll(Arrays.asList(groupIds.split(",")));
            }
            // The subject may be absent, and validate rejects that case; the AuthState writes
            // below happen once signature and issuer pass, before that check.
            String userId = claims.getBody().getSubject();

            // Set details to state
            authState.setUserEmail((String) claims.getBody().get(Constants.JWT_LOGIN_NAME));
            authState.setUserFirstName((String) claims.getBody().get(Constants.JWT_USER_FIRST_NAME));
            authState.setUserLastName((String) claims.getBody().get(Constants.JWT_USER_LAST_NAME));
            authState.setAccessToken(token);

            return new TokenValidation(true, userId, groups);
        } catch (JwtException ex) {
            return new TokenValidation(false, null, null);
        }
    }

    /**
     * Internal result of parsing; the constructor maps null groups to an empty set.
     */
    private static final class TokenValidation {
        private final boolean valid;
        private final String userId;
        private final Set<String> groups;

        public TokenValidation(boolean valid, String userId, Set<String> groups) {
            this.valid = valid;
            this.userId = userId;
            this.groups = (groups == null) ? Collections.emptySet() : groups;
        }
    }
}
