/*
 * Declares one POST to match.php, resolved against the Retrofit base URL; it sends the caller's
 * raw body and converts the reply to UpcomingMatchesAPIResult.
 */
package renvezo.com.pslvideos.api;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import renvezo.com.pslvideos.upcoming_matches_model.UpcomingMatchesAPIResult;

public interface UpcomingMatchesAPIService {

    @POST("match.php")
    Call<UpcomingMatchesAPIResult> getUpcomingMatches(@Body RequestBody body);
}
