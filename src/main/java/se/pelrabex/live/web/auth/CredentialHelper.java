/*
 * Takes the bearer token from the request's Authorization header and wraps it in a JWTCredential,
 * or returns empty when the request carries no usable token.
 */
package se.pelrabex.live.web.auth;

import jakarta.security.enterprise.credential.Credential;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

/**
 * Reads the caller's credentials from a request: a JWT sent as {@code Authorization: Bearer <token>}.
 */
public final class CredentialHelper {

    private CredentialHelper() {
    }

    public static Optional<Credential> getCredentials(HttpServletRequest request) {
        final String authorization = request.getHeader("Authorization");
        // A missing header or one with another scheme gives empty; startsWith compares
        // case-sensitively against Constants.BEARER.
        if (authorization == null || !authorization.startsWith(Constants.BEARER)) {
            return Optional.empty();
        }
        final String token = authorization.substring(Constants.BEARER.length()).trim();
        // A header holding only the prefix and whitespace gives empty, not a credential with a
        // blank token.
        return token.isEmpty() ? Optional.empty() : Optional.of(new JWTCredential(token));
    }
}
