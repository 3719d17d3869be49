/*
 * Callback reporting the adapter position of a row whose download control was clicked.
 */
package com.renvezo.android_video_apps_common.interfaces;

public interface OnDownloadClickListener {
    void onDownloadClick(int position);
}
