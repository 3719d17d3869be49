/* Part of the ExoMedia 3.x stand-in (3.x is not served): how the video fits its view. */
package com.devbrackets.android.exomedia.core.video.scale;

public enum ScaleType {
    FIT_CENTER
}
