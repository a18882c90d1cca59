/*
 * Small stand-in for a library that isn't served here (com.github.ybq:Android-SpinKit): twelve
 * dots on a ring, growing and shrinking one after another.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class Circle extends Sprite {

    @Override
    protected void draw(Canvas canvas, Paint paint, Rect bounds, float fraction) {
        float size = Math.min(bounds.width(), bounds.height()) / 2f;
        float dot = size / 6;
        for (int i = 0; i < 12; i++) {
            double angle = Math.toRadians(i * 30);
            float x = bounds.exactCenterX() + (float) Math.sin(angle) * (size - dot);
            float y = bounds.exactCenterY() - (float) Math.cos(angle) * (size - dot);
            canvas.drawCircle(x, y, dot * pulse(fraction, i / 12f), paint);
        }
    }
}
