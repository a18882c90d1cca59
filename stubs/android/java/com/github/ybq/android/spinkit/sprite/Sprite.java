/*
 * Small stand-in for a library that isn't served here (com.github.ybq:Android-SpinKit): the base
 * of its indicator drawables, an animated Drawable painted in one colour.
 */
package com.github.ybq.android.spinkit.sprite;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

public abstract class Sprite extends Drawable implements Animatable, Runnable {

    private static final long DURATION = 1200, FRAME = 16;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long startTime;
    private boolean running;

    /**
     * Draws one frame; fraction runs from 0 to 1 over one cycle of the animation.
     */
    protected abstract void draw(Canvas canvas, Paint paint, Rect bounds, float fraction);

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float fraction = running ? ((SystemClock.uptimeMillis() - startTime) % DURATION) / (float) DURATION : 0;
        draw(canvas, paint, getBounds(), fraction);
    }

    /**
     * Pulse from 0 to 1 and back, shifted by delay (a part of the cycle).
     */
    protected static float pulse(float fraction, float delay) {
        float f = (fraction - delay + 1) % 1;
        return f < 0.5f ? f * 2 : (1 - f) * 2;
    }

    @Override
    public void start() {
        if (running) return;
        running = true;
        startTime = SystemClock.uptimeMillis();
        run();
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        if (!running) return;
        invalidateSelf();
        scheduleSelf(this, SystemClock.uptimeMillis() + FRAME);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
