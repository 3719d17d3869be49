/*
 * Declares the Retrofit calls for videos, tags, live video URLs and single video URLs. All are
 * POSTs whose arguments travel in the query string rather than in a body. The three getVideos
 * overloads hit the same URL and differ only in which query parameters they send.
 */
package renvezo.com.pslvideos.api;

import com.renvezo.android_video_apps_common.models.GetVideoUrlResponse;
import com.renvezo.android_video_apps_common.models.TagsAPIResponse;
import com.renvezo.android_video_apps_common.utils.CommonConsts;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

import renvezo.com.pslvideos.models.LiveApiResponse;
import renvezo.com.pslvideos.models.VineVideoModel;

public interface VideosAPI {

    @POST(CommonConsts.Url.STREAM_API_URL)
    Call<List<VineVideoModel>> getVideos(@Query("page") int page, @Query("query") String query, @Query("test") String test, @Query("versionCode") int verCode);

    /**
     * A null String argument is left out of the query, while the int arguments are always sent.
     */
    @POST(CommonConsts.Url.STREAM_API_URL)
    Call<List<VineVideoModel>> getVideos(@Query("search_by") String searchBy,@Query("page") int page, @Query("query") String query, @Query("versionCode") int verCode);

    @POST(CommonConsts.Url.STREAM_API_URL)
    Call<List<VineVideoModel>> getVideos(@Query("query") String query, @Query("test") String test, @Query("versionCode") int verCode, @Query("total") int total);

    @POST(CommonConsts.Url.TAGS_API_URL)
    Call<List<TagsAPIResponse>> getTags(@Query("page") int page);

    @POST(CommonConsts.Url.LIVE_VIDEO_URL_API)
    Call<List<LiveApiResponse>> liveVideoUrl();

    @POST(CommonConsts.Url.GET_VIDEO_URL_API)
    Call<GetVideoUrlResponse> getVideoUrl(@Query("videoid") String videoId);

}
