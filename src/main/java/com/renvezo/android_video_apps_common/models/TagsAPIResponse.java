package com.renvezo.android_video_apps_common.models;

/**
 * One entry of tags.php.
 */
public class TagsAPIResponse {
}
