/* Part of the ExoMedia 3.x stand-in (3.x is not served): told when the controls show or hide. */
package com.devbrackets.android.exomedia.listener;

public interface VideoControlsVisibilityListener {
    void onControlsShown();

    void onControlsHidden();
}
