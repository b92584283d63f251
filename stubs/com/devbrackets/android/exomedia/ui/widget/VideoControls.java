// Stand-in for ExoMedia's VideoControls: shows nothing, only keeps the full-screen click listener.
package com.devbrackets.android.exomedia.ui.widget;

import android.view.View;

public class VideoControls {
    private View.OnClickListener onScreenChangeClickListener;

    public void setOnScreenChangeClickListener(View.OnClickListener listener) {
        onScreenChangeClickListener = listener;
    }
}
