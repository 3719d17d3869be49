/* Part of the ExoMedia 3.x stand-in (3.x is not served): called when the video played to its end. */
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
