/* Part of the ExoMedia 3.x stand-in (3.x is not served): called when the video is ready to play. */
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
