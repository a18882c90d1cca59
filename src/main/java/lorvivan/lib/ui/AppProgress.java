/*
 * Builds a flat horizontal progress bar: a fade_white box sits under a white fill clipped from the
 * left, both stacked in a LayerDrawable that becomes the progress drawable. All three constructors
 * pass null attributes and the horizontal style to super, so the attrs and defStyle given to them
 * are not applied.
 */
package lorvivan.lib.ui;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ProgressBar;

import lorvivan.R;
import lorvivan.lib.activity.ViewManager;

public class AppProgress extends ProgressBar {
    public AppProgress(ViewManager context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        init(context);
    }

    public AppProgress(ViewManager context, AttributeSet attrs) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        init(context);
    }

    public AppProgress(ViewManager context, AttributeSet attrs, int defStyle) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        init(context);
    }

    private void init(ViewManager context) {

        ShapeDrawable box = new ShapeDrawable();
        box.getPaint().setStyle(Paint.Style.FILL);
        box.getPaint().setColor(context.parseColor(R.color.fade_white));

        ShapeDrawable progress = new ShapeDrawable();
        progress.getPaint().setStyle(Paint.Style.FILL);
        progress.getPaint().setColor(Color.WHITE);

        // The clip layer shows the white fill in proportion to the drawable's level, so progress
        // 30 of max 100 leaves roughly the left 30% white over the box.
        ClipDrawable progressClip = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        Drawable[] layers = new Drawable[]{
                box,
                progressClip
        };
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        setProgressDrawable(layerDrawable);
    }
}
