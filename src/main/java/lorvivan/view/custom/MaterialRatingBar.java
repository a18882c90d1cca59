/*
 * Rating bar that, on material-styled activities, tints filled stars with the app's secondary
 * yellow and unfilled stars with grey.
 */
package lorvivan.view.custom;

import android.content.res.ColorStateList;

import androidx.appcompat.widget.AppCompatRatingBar;

import lorvivan.R;
import lorvivan.activity.DashboardActivity;
import lorvivan.activity.RateActivity;
import lorvivan.lib.BaseActivity;

public class MaterialRatingBar extends AppCompatRatingBar {
    public MaterialRatingBar(BaseActivity context) {
        super(context);
        init(context);
    }

    public MaterialRatingBar(BaseActivity context, boolean small) {
        // Uses the small rating bar style and then shrinks it to 80% in both directions.
        super(context, null, R.attr.ratingBarStyleSmall);
        init(context);
        setScaleX(.8f);
        setScaleY(.8f);
    }

    private void init(BaseActivity context) {
        if (context.isMaterial) {
            setProgressTintList(ColorStateList.valueOf(context.parseColor(R.color.secondary_yellow)));
            // Dashboard and rate screens get a lighter grey (0xFFEEEEEE) for unfilled stars, and
            // other activities get 0xFFAAAAAA; without isMaterial no tint is applied at all.
            if (context instanceof DashboardActivity || context instanceof RateActivity) {
                setProgressBackgroundTintList(ColorStateList.valueOf(0xFFEEEEEE));
                setSecondaryProgressTintList(ColorStateList.valueOf(0xFFEEEEEE));
            } else {
                setProgressBackgroundTintList(ColorStateList.valueOf(0xFFAAAAAA));
                setSecondaryProgressTintList(ColorStateList.valueOf(0xFFAAAAAA));
            }
        }
    }
}
