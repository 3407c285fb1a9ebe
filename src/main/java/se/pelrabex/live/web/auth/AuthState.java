package se.pelrabex.live.web.auth;

import jakarta.enterprise.context.RequestScoped;

import se.pelrabex.mt.backend.dto.live.MtbLiveConfigDto;

/**
 * What the authentication of the current request found out: the live config it is for, how the
 * caller may get in, and who the caller is when a token was validated.
 */
@RequestScoped
public class AuthState {

    private MtbLiveConfigDto.Id liveConfig;
    private boolean redirectToIdp;
    private boolean useServerTicket;
    private String userEmail;
    private String userFirstName;
    private String userLastName;
    private String accessToken;

    public MtbLiveConfigDto.Id getLiveConfig() {
        return liveConfig;
    }

    public void setLiveConfig(MtbLiveConfigDto.Id liveConfig) {
        this.liveConfig = liveConfig;
    }

    public boolean isRedirectToIdp() {
        return redirectToIdp;
    }

    public void setRedirectToIdp(boolean redirectToIdp) {
        this.redirectToIdp = redirectToIdp;
    }

    public void setUseServerTicket(boolean useServerTicket) {
        this.useServerTicket = useServerTicket;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
