/*
 * A plain bean for the user: each field stays null until its setter runs, and
 * FirebasePrefUtils.storeUserInfoInPrefs copies all five fields into preferences under user_*
 * keys.
 */
package renvezo.com.pslvideos.models;

/**
 * The signed-in user as stored in preferences and under users/<uid>.
 */
public class PslUser {
    private String uid;
    private String name;
    private String email;
    private String profileImageLink;
    /**
     * The sign-in method as stored, such as "facebook.com" or "anonymous"; logging out clears the
     * stored copy in preferences.
     */
    private String provider;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getProfileImageLink() {
        return profileImageLink;
    }

    public void setProfileImageLink(String profileImageLink) {
        this.profileImageLink = profileImageLink;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }
}
