/*
 * Holds a bearer token inside a Password so clearCredential can wipe its characters; getToken
 * builds a fresh String from them on each call.
 */
package se.pelrabex.live.web.auth;

import jakarta.security.enterprise.credential.AbstractClearableCredential;
import jakarta.security.enterprise.credential.Password;

public class JWTCredential extends AbstractClearableCredential {
    private final Password token;

    public JWTCredential(String token) {
        this.token = new Password(token);
    }
    public String getToken() { return String.valueOf(token.getValue());    }

    @Override
    protected void clearCredential() {
        token.clear();
    }

}
