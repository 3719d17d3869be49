package com.renvezo.android_video_apps_common.interfaces;

/**
 * A favourite toggle, by list position or by video id.
 */
public interface OnFavouriteClickListener {
    void onFavouriteClick(int position);

    void onFavouriteClick(String videoId);
}
