package renvezo.com.pslvideos.utils;

import android.content.Context;

import renvezo.com.pslvideos.models.PslUser;

/**
 * Keeps the signed-in user's details in the preferences.
 */
public class FirebasePrefUtils extends BasePrefUtils {

    public static void storeUserInfoInPrefs(Context context, PslUser user) {
        putString(context, "user_uid", user.getUid());
        putString(context, "user_name", user.getName());
        putString(context, "user_email", user.getEmail());
        putString(context, "user_profile_image", user.getProfileImageLink());
        putString(context, "user_provider", user.getProvider());
    }

    /**
     * The provider stored at sign-in, such as "facebook.com" or "anonymous", or null.
     */
    public static String getProvider(Context context) {
        return getString(context, "user_provider", null);
    }
}
