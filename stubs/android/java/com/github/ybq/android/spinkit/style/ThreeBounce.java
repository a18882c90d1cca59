/*
 * Small stand-in for a library that isn't served here (com.github.ybq:Android-SpinKit): three dots
 * in a row, growing and shrinking one after another.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class ThreeBounce extends Sprite {

    @Override
    protected void draw(Canvas canvas, Paint paint, Rect bounds, float fraction) {
        float radius = Math.min(bounds.width() / 6f, bounds.height() / 2f);
        for (int i = 0; i < 3; i++) {
            float x = bounds.exactCenterX() + (i - 1) * radius * 2;
            canvas.drawCircle(x, bounds.exactCenterY(), radius * pulse(fraction, i / 6f), paint);
        }
    }
}
