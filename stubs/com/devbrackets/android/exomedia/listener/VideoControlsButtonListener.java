/* Part of the ExoMedia 3.x stand-in (3.x is not served): clicks on the control buttons; returning
   true means the click was handled and the controls skip their own action. */
package com.devbrackets.android.exomedia.listener;

public interface VideoControlsButtonListener {
    boolean onPlayPauseClicked();

    boolean onPreviousClicked();

    boolean onNextClicked();

    boolean onRewindClicked();

    boolean onFastForwardClicked();
}
