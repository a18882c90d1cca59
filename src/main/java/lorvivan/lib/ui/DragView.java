package lorvivan.lib.ui;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Space;

import lorvivan.lib.BaseActivity;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.lib.ui.params.LinearParams;
import lorvivan.lib.ui.text.AppText;

/**
 * Content of the sliding-up panel of {@link lorvivan.lib.activity.ViewManager}. It copies the
 * common sizes from its activity, like {@link lorvivan.lib.BaseView}.
 */
public class DragView extends FrameLayout {

    public BaseActivity context;
    public int toolbar_size, margin, medium, small, line, big;
    public boolean isMaterial;

    public DragView(BaseActivity context) {
        super(context);
        this.context = context;
        toolbar_size = context.toolbar_size;
        isMaterial = context.isMaterial;
        margin = context.margin;
        medium = context.medium;
        small = context.small;
        line = context.line;
        big = context.big;
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Whether the panel follows the soft keyboard, see {@link #onOpen(int)}
     */
    public boolean isMovable() {
        return false;
    }

    /**
     * The soft keyboard is open and covers keypadHeight pixels at the bottom: lift the content
     * above it
     */
    public void onOpen(int keypadHeight) {
        setPadding(0, 0, 0, keypadHeight);
    }

    /**
     * The soft keyboard is closed
     */
    public void onClose() {
        setPadding(0, 0, 0, 0);
    }

    /**
     * Event for a request of this panel starting (true) or ending (false)
     */
    public void setRefreshing(boolean refreshing) {
    }

    public final int toPx(float dp) {
        return context.toPx(dp);
    }

    public final void showError(ResultInterface result, String message) {
        context.showError(result, message);
    }

    public final void showConnection(ResultInterface result) {
        context.showConnection(result);
    }

    /**
     * Bold title row for the top of a vertical panel
     */
    public final View header(String title) {
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(LinearParams.MATCH_PARENT, toolbar_size, new int[]{margin, 0, margin, 0}));
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        text.setMaxLines(1);
        text.bold();
        text.setText(title);
        return text;
    }

    /**
     * Empty row for the bottom of a vertical panel
     */
    public final View space() {
        Space space = new Space(context);
        space.setLayoutParams(LinearParams.get(LinearParams.MATCH_PARENT, margin));
        return space;
    }
}
