/* Stand-in for Firebase Auth's UserInfo (not served here): one provider's view of a user. */
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {

    String getProviderId();

    /**
     * The profile photo, or null.
     */
    Uri getPhotoUrl();
}
