/*
 * Finds the title bar's left icon and title text once, in the constructor, then lets callers set
 * the icon, its click listener and the text in one chain, since each setter returns this.
 */
package com.alnedex.vfain.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.vfain.R;

/**
 * Fills the title bar of the screen's layout.
 */
public class TitleBuilder {

    private final ImageView leftIco;
    private final TextView titleText;

    /**
     * The activity's layout must already be set and hold both ids; otherwise the fields are null
     * and each setter throws.
     */
    public TitleBuilder(Activity activity) {
        leftIco = (ImageView) activity.findViewById(R.id.title_left_ico);
        titleText = (TextView) activity.findViewById(R.id.title_text);
    }

    public TitleBuilder setLeftIco(int resId) {
        leftIco.setImageResource(resId);
        return this;
    }

    public TitleBuilder setTitleText(String text) {
        titleText.setText(text);
        return this;
    }

    public TitleBuilder setLeftIcoListening(View.OnClickListener listener) {
        leftIco.setOnClickListener(listener);
        return this;
    }
}
