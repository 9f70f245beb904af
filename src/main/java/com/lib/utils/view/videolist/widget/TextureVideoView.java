/*
 * A TextureView with only the context constructor and no behavior of its own.
 */
package com.lib.utils.view.videolist.widget;

import android.content.Context;
import android.view.TextureView;

/**
 * The video surface of FullVideoPlayer.
 */
public class TextureVideoView extends TextureView {

    public TextureVideoView(Context context) {
        super(context);
    }
}
