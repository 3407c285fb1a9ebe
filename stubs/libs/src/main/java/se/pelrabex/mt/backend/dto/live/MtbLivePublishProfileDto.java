package se.pelrabex.mt.backend.dto.live;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbLivePublishProfileDto {
    private byte[] profileData;

    public byte[] getProfileData() {
        return profileData;
    }

    public void setProfileData(byte[] profileData) {
        this.profileData = profileData;
    }
}
