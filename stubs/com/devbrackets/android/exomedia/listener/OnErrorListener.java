/* Part of the ExoMedia 3.x stand-in (3.x is not served): called when the video cannot be played;
   returns true when the error was handled. */
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError();
}
