package renvezo.com.pslvideos.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renvezo.android_video_apps_common.utils.GsonUTCDateAdapter;

import java.util.Date;

import okhttp3.OkHttpClient;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;

import renvezo.com.pslvideos.utils.Consts;

/**
 * The builders are static and shared. Dates use GsonUTCDateAdapter and the base URL is
 * Consts.BASE_URL as it stands when this class is first used.
 */
public class PslAPIServiceGenerator {

    private static OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
    private static Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new GsonUTCDateAdapter()).create();
    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .baseUrl(Consts.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create(gson));


    public static <S> S createService(Class<S> serviceClass) {
        // A new OkHttpClient is built from the shared builder on every call, so settings added to
        // clientBuilder reach only services created afterwards.
        OkHttpClient client = clientBuilder.build();
        return retrofitBuilder.client(client).build().create(serviceClass);
    }

}
