/*
 * Small stand-in for a library that isn't served here (com.github.ybq:Android-SpinKit): a 3x3 grid
 * of squares shrinking and growing in a diagonal wave.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class CubeGrid extends Sprite {

    @Override
    protected void draw(Canvas canvas, Paint paint, Rect bounds, float fraction) {
        float cell = Math.min(bounds.width(), bounds.height()) / 3f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float half = cell / 2 * (1 - pulse(fraction, (row + column) / 10f));
                float x = bounds.left + column * cell + cell / 2, y = bounds.top + row * cell + cell / 2;
                canvas.drawRect(x - half, y - half, x + half, y + half, paint);
            }
        }
    }
}
