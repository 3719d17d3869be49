package renvezo.com.pslvideos.api;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import renvezo.com.pslvideos.models.PhotoAPIResponse;

public interface PhotosAPI {


    @POST("photo.php")
    Call<PhotoAPIResponse> getLatestPhotos(@Body RequestBody body);
}
