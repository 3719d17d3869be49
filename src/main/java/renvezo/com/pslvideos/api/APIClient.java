/*
 * Builds Retrofit services against a base URL read from Firebase Remote Config on every call, so a
 * newly activated config value applies to the next service created. getInstance returns the one
 * eager instance. Each getter makes a fresh Gson and Retrofit, and the gson field only holds the
 * latest one.
 */
package renvezo.com.pslvideos.api;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvezo.android_video_apps_common.utils.CommonConsts;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;

public class APIClient {


    private static APIClient ourInstance= new APIClient();

    private Gson gson;

    public static APIClient getInstance(){
        return ourInstance;
    }


    public UpcomingMatchesAPIService getUpcomingMatchesAPIService(){

        // Only @Expose fields are read or written, characters such as < and & aren't escaped, and
        // dates must match the pattern with the zone written as an offset like +0500.
        gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .disableHtmlEscaping()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();
        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(FirebaseRemoteConfig.getInstance().getString(CommonConsts.REMOTE_CONFIG_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return  retrofit.create(UpcomingMatchesAPIService.class);
    }


    public PhotosAPI getPhotoAPIService(){

        // Same settings as the matches service, but dates use Gson's default handling.
        gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .disableHtmlEscaping()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(FirebaseRemoteConfig.getInstance().getString(CommonConsts.REMOTE_CONFIG_BASE_URL))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return  retrofit.create(PhotosAPI.class);
    }

}
