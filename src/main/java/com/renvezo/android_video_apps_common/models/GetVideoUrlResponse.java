package com.renvezo.android_video_apps_common.models;

/**
 * Body of getvideourl.php: code "200" with the playable source URL, another code when the video
 * is unknown.
 */
public class GetVideoUrlResponse {
    private String code;
    private String source;

    public String getCode() {
        return code;
    }

    public String getSource() {
        return source;
    }
}
