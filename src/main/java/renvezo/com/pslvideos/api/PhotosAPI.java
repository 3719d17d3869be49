/*
 * Declares a single POST to the photo gallery path. The caller's RequestBody is sent unchanged and
 * the reply is converted to a PhotoAPIResponse.
 */
package renvezo.com.pslvideos.api;

import com.renvezo.android_video_apps_common.utils.CommonConsts;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import renvezo.com.pslvideos.models.PhotoAPIResponse;

public interface PhotosAPI {


    @POST(CommonConsts.Url.PHOTO_GALLERY_API)
    Call<PhotoAPIResponse> getLatestPhotos(@Body RequestBody body);
}
