/*
 * Small stand-in for a library that isn't served here (com.github.ybq:Android-SpinKit): an
 * indeterminate ProgressBar that shows one of the animated sprites in one colour.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.graphics.Color;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class SpinKitView extends ProgressBar {

    private int color = Color.WHITE;
    private Sprite sprite;

    public SpinKitView(Context context) {
        super(context, null, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }

    public void setIndeterminateDrawable(Sprite sprite) {
        this.sprite = sprite;
        sprite.setColor(color);
        super.setIndeterminateDrawable(sprite);
    }

    public void setColor(int color) {
        this.color = color;
        if (sprite != null) sprite.setColor(color);
    }
}
