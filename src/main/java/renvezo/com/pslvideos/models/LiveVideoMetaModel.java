/*
 * Plain holder for a live video's URL field and its title, with a getter and a setter for each.
 */
package renvezo.com.pslvideos.models;

/**
 * The database node "youtube_live_video_meta": the live video's id and title.
 */
public class LiveVideoMetaModel {
    /**
     * The no-argument constructor and public accessors let a bean-style mapper fill these fields.
     */
    private String liveVideoUrl;
    private String liveVideoTitle;

    public String getLiveVideoUrl() {
        return liveVideoUrl;
    }

    public void setLiveVideoUrl(String liveVideoUrl) {
        this.liveVideoUrl = liveVideoUrl;
    }

    public String getLiveVideoTitle() {
        return liveVideoTitle;
    }

    public void setLiveVideoTitle(String liveVideoTitle) {
        this.liveVideoTitle = liveVideoTitle;
    }
}
