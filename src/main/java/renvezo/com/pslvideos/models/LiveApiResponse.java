/*
 * Read-only Gson model of one live stream entry. LiveVideosAdapter reads its title, user and
 * thumbnail to fill a row.
 */
package renvezo.com.pslvideos.models;

import com.google.gson.annotations.SerializedName;

/**
 * One live stream from video.php.
 */
public class LiveApiResponse {
    /**
     * The snake_case keys video_id and permalink_url are mapped by annotation, while the other
     * keys already match the field names.
     */
    @SerializedName("video_id")
    private String videoId;
    @SerializedName("title")
    private String title;
    @SerializedName("user")
    private String user;
    @SerializedName("provider")
    private String provider;
    @SerializedName("permalink_url")
    private String permalinkUrl;
    @SerializedName("thumbnail")
    private String thumbnail;

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getUser() {
        return user;
    }

    public String getProvider() {
        return provider;
    }

    public String getPermalinkUrl() {
        return permalinkUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
