/*
 * Shared string constants: claim names that LiveIdentityStore reads from JWT bodies, plus a bearer
 * prefix that ends in a space.
 */
package se.pelrabex.live.web.auth;

public class Constants {
    public static final String BEARER = "Bearer ";
    public static final String JWT_LOGIN_NAME = "login-name";
    public static final String JWT_USER_FIRST_NAME = "user-first-name";
    public static final String JWT_USER_LAST_NAME = "user-last-name";
    public static final String JWT_GROUP_LIST = "groups";
}
