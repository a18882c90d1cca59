/*
 * Loads the information part of the stored handshake and, when it and the about type in
 * AppInstance are both present, shows a white page with a toolbar and a scrolling text. The
 * toolbar title and the text are chosen together by the about type: ABOUT shows the about text,
 * any other value the rules. createViewObject reads the information field, which onCreate fills
 * before calling setContentView.
 */
package lorvivan.activity;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import lorvivan.R;
import lorvivan.instance.AppInstance;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.BaseView;
import lorvivan.lib.ui.AppToolbar;
import lorvivan.lib.ui.params.FrameParams;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.lib.ui.text.AppText;
import lorvivan.model.Handshake;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * The about or the rules text of the stored handshake, whichever AppInstance names. It closes at
 * once when either is missing.
 */
public class AboutActivity extends BaseActivity
{
    /**
     * Which of the two handshake texts the page shows, as read from AppInstance.
     */
    public enum AboutType
    {
        ABOUT, RULE
    }

    /**
     * Stays null when no handshake is stored, and the screen then closes.
     */
    private Handshake information;

    @Override
    public void onCreate()
    {
        Handshake handshake = UserInstance.getHandshake(this);

        information = handshake != null ? handshake.getInformation() : null;

        // With either value missing there is nothing to show, so the screen closes and the return
        // keeps setContentView from running.
        if (information == null || AppInstance.getInstance().getAboutType() == null)
        {
            finish();

            return;
        }

        setStatusColorResource(R.color.colorAccent);

        setContentView();
    }

    @Override
    public View createViewObject()
    {
        // RULE, the only other value, picks the rules title and the rules text.
        boolean about = AppInstance.getInstance().getAboutType() == AboutType.ABOUT;

        BaseView<AboutActivity> view = new BaseView<>(this);

        view.setBackgroundColor(Color.WHITE);

        // The text is laid out below the toolbar's id.
        AppToolbar toolbar = new AppToolbar(this);

        // The scroll view's BELOW rule names this same number, so the two must change together.
        toolbar.setId(99666201);

        toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size));

        toolbar.setBackButton(Gravity.LEFT);

        toolbar.setText(about ? "درباره ما" : "قوانین و مقررات", Gravity.CENTER);

        toolbar.setBackgroundColor(parseColor(R.color.colorAccent));

        ScrollView scroll = new ScrollView(this);

        scroll.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, 99666201L}));

        AppText text = new AppText(this);

        text.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT));

        text.setPadding(margin, margin, margin, margin);

        text.setGravity(Gravity.RIGHT);

        text.setTextColor(Color.DKGRAY);

        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        // information is non-null here, since onCreate returns before building the view when it is
        // null.
        text.setText(about ? information.getAbout() : information.getRules());

        scroll.addView(text);

        view.addView(toolbar);

        view.addView(scroll);

        return view;
    }
}
