package lorvivan.lib.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import lorvivan.R;
import lorvivan.lib.activity.ViewManager;
import lorvivan.lib.ui.params.FrameParams;
import lorvivan.lib.ui.text.AppText;

/**
 * Toolbar without insets holding one full-size frame container. Buttons and the title are placed
 * in the container by gravity. Its id is R.id.toolbar unless the owner sets another.
 */
public class AppToolbar extends Toolbar {

    private ViewManager context;
    private FrameLayout container;

    public AppToolbar(ViewManager context) {
        super(context);
        this.context = context;
        setId(R.id.toolbar);
        setContentInsetsAbsolute(0, 0);
        setContentInsetsRelative(0, 0);
        setContentInsetStartWithNavigation(0);
        setPadding(0, 0, 0, 0);
        setBackgroundResource(R.drawable.theme_gradient);
        container = new FrameLayout(context);
        addView(container, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * @return the frame that fills the toolbar, for custom content
     */
    public FrameLayout getContainer() {
        return container;
    }

    /**
     * Add a back arrow at the gravity side which acts as the back key
     */
    public void setBackButton(int gravity) {
        setButton(R.drawable.ic_arrow_back_white, gravity, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.onBackPressed();
            }
        });
    }

    /**
     * Add a square toolbar-sized image button at the gravity side of the container
     *
     * @return the added button
     */
    public AppButton setButton(int res, int gravity, View.OnClickListener listener) {
        AppButton button = new AppButton(context);
        button.setLayoutParams(FrameParams.get(context.toolbar_size, context.toolbar_size, gravity));
        button.setImageResource(res);
        button.setOnClickListener(listener);
        container.addView(button);
        return button;
    }

    /**
     * Add a white single-line title at the gravity side of the container, kept clear of the
     * toolbar-sized buttons on both sides
     *
     * @return the title view
     */
    public AppText setText(String text, int gravity) {
        AppText title = new AppText(context);
        title.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, context.toolbar_size,
                new int[]{context.toolbar_size, 0, context.toolbar_size, 0}, gravity));
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.bold();
        title.setText(text);
        container.addView(title);
        return title;
    }
}
