/*
 * Group names; LiveAuthMechanism puts LIVE_ACCESS into the validation results it builds.
 */
package se.pelrabex.live.web.auth;

public class Group {
    public static final String LIVE_ACCESS = "LIVE_ACCESS";
    public static final String ADMIN = "ADMIN";
}
