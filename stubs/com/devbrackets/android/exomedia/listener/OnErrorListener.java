// Stand-in for ExoMedia's OnErrorListener: told when playback fails.
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError(Exception e);
}
