/*
 * Callback reporting the adapter position of a row whose checked state changed.
 */
package com.renvezo.android_video_apps_common.interfaces;

public interface OnCheckChangeListener {
    void onCheckChanged(int position);
}
