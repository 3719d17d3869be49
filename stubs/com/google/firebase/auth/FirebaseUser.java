/* Stand-in for Firebase Auth's FirebaseUser (not served here): a user made up at sign-in with a
 * fresh random uid. A Facebook user gets placeholder details derived from its token; its provider
 * data holds "firebase" then "facebook.com" (with a photo URL). */
package com.google.firebase.auth;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Unlike the Firebase SDK's FirebaseUser, which is abstract and gets its fields from the auth
 * server, this stub is a concrete class whose final fields are set locally through package-level
 * factories.
 */
public class FirebaseUser {
    private final String uid;
    private final String email;
    private final String displayName;
    private final boolean anonymous;
    private final List<ProviderInfo> providerData = new ArrayList<>();

    private FirebaseUser(String email, String displayName, boolean anonymous) {
        this.uid = UUID.randomUUID().toString().replace("-", "");
        this.email = email;
        this.displayName = displayName;
        this.anonymous = anonymous;
        providerData.add(new ProviderInfo("firebase", null));
    }

    static FirebaseUser anonymous() {
        return new FirebaseUser(null, null, true);
    }

    static FirebaseUser fromCredential(AuthCredential credential) {
        String facebookId = String.valueOf(credential.token.hashCode() & 0x7fffffff);
        FirebaseUser user = new FirebaseUser("user" + facebookId + "@example.com", "Facebook user", false);
        user.providerData.add(new ProviderInfo(credential.providerId,
                Uri.parse("https://graph.facebook.com/" + facebookId + "/picture")));
        return user;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }

    private static class ProviderInfo implements UserInfo {
        private final String providerId;
        private final Uri photoUrl;

        ProviderInfo(String providerId, Uri photoUrl) {
            this.providerId = providerId;
            this.photoUrl = photoUrl;
        }

        @Override
        public String getProviderId() {
            return providerId;
        }

        @Override
        public Uri getPhotoUrl() {
            return photoUrl;
        }
    }
}
