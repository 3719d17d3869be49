/* Part of the ExoMedia 3.x stand-in (3.x is not served): a bar of two buttons, "Play/Pause" and
   "Next", laid over an EMVideoView. A click goes to the button listener first; play/pause toggles
   the video when the listener does not handle it, Next does nothing else. */
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.devbrackets.android.exomedia.listener.VideoControlsButtonListener;
import com.devbrackets.android.exomedia.listener.VideoControlsVisibilityListener;

/**
 * Of the button listener's callbacks, only play/pause and next are ever called here; ExoMedia's
 * controls also have a previous button and a seek bar with position and duration text, none of
 * which this bar has.
 */
public class VideoControls extends LinearLayout {

    private final Button nextButton;
    private VideoControlsButtonListener buttonListener;
    private VideoControlsVisibilityListener visibilityListener;

    VideoControls(Context context, final EMVideoView videoView) {
        super(context);
        setOrientation(HORIZONTAL);

        Button playPauseButton = new Button(context);
        playPauseButton.setText("Play/Pause");
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener == null || !buttonListener.onPlayPauseClicked()) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        videoView.start();
                    }
                }
            }
        });
        addView(playPauseButton);

        nextButton = new Button(context);
        nextButton.setText("Next");
        nextButton.setVisibility(GONE);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonListener != null) {
                    buttonListener.onNextClicked();
                }
            }
        });
        addView(nextButton);
    }

    public void setNextButtonRemoved(boolean removed) {
        nextButton.setVisibility(removed ? GONE : VISIBLE);
    }

    public void setButtonListener(VideoControlsButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    public void setVisibilityListener(VideoControlsVisibilityListener visibilityListener) {
        this.visibilityListener = visibilityListener;
    }

    public void show() {
        setVisibility(VISIBLE);
        if (visibilityListener != null) {
            visibilityListener.onControlsShown();
        }
    }

    public void hide() {
        setVisibility(GONE);
        if (visibilityListener != null) {
            visibilityListener.onControlsHidden();
        }
    }
}
