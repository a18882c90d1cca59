/*
 * Draws an overlay that erases a hole in its own content, centered in the given width and height.
 * The hole's size comes from the item size, scaled to 17/30 when big and 33/30 otherwise. The
 * constructor decides the shape: a sharp rectangle when the item's width-to-height ratio falls
 * outside 0.8–1.2, otherwise a fully rounded shape. The software layer lets the CLEAR paint in
 * dispatchDraw erase pixels already drawn in this view's layer.
 */
package lorvivan.lib.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import lorvivan.lib.activity.ViewManager;

public class AppGuide extends FrameLayout {

    private float itemW, itemH, width, height;
    private boolean rect;

    public AppGuide(ViewManager context, float itemW, float itemH, float width, float height, boolean big) {
        super(context);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.itemW = itemW;
        this.itemH = itemH;
        this.width = width;
        this.height = height;
        if (big) {
            this.itemW = itemW * 17.0f / 30;
            this.itemH = itemH * 17.0f / 30;
        } else {
            this.itemW = itemW * 33.0f / 30;
            this.itemH = itemH * 33.0f / 30;
        }
        // The ratio uses the unscaled arguments, but both sides are scaled by the same factor, so
        // the result is the same. For 100×50 the ratio is 2, so rect is true. With big set, the
        // hole becomes about 56.7×28.3.
        float ratio = (1.0f * itemW / itemH);
        rect = !(ratio >= 0.8f && ratio <= 1.2f);
    }

    /**
     * Children are never positioned, so only this view's own drawing and the cleared hole show.
     */
    @Override
    public void onLayout(boolean b, int i, int i1, int i2, int i3) {
    }

    @Override
    protected void onMeasure(int w, int h) {
        setMeasuredDimension(w, h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The center comes from the width and height passed in, not from the view's measured size.
        Point center = new Point((int) (1.0f * width / 2), (int) (1.0f * height / 2));
        float y1 = center.y - itemH / 2;
        float x1 = center.x - itemW / 2;
        float x2 = center.x + itemW / 2;
        float y2 = center.y + itemH / 2;
        Rect hole = new Rect((int) x1, (int) y1, (int) x2, (int) y2);
        // A radius far larger than the hole rounds it completely, giving a circle or a pill shape.
        if (isRect())
            canvas.drawRect(new RectF(hole), paint);
        else
            canvas.drawRoundRect(new RectF(hole), 10000, 10000, paint);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    public boolean isRect() {
        return rect;
    }

}
