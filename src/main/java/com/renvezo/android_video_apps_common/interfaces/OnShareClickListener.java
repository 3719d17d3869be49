/*
 * Callback reporting the adapter position of a row whose share control was clicked.
 */
package com.renvezo.android_video_apps_common.interfaces;

public interface OnShareClickListener {
    void onShareClick(int position);
}
