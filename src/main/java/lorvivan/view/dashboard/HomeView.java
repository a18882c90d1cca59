/*
 * Builds the dashboard home page in code: a tall gradient toolbar with avatar, name, star rating
 * and review count, then two equal-height rows of white cards. The top card holds two columns
 * split by a thin line, and the lower row holds two single-column cards. Each clickable column and
 * its pill button share one id from the four constants, so onClick dispatches on that id to open
 * the charge panel, a log screen of a given type, or a phone call. The builders store the text
 * views, rating bar, avatar and notifications button in fields as they create them. recheckUser
 * then fills those fields from context.user, so it can only run after toolbar() and box() have
 * built them.
 */
package lorvivan.view.dashboard;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import de.hdodenhof.circleimageview.CircleImageView;

import lorvivan.R;
import lorvivan.activity.DashboardActivity;
import lorvivan.activity.LogActivity;
import lorvivan.activity.MessageActivity;
import lorvivan.instance.AppInstance;
import lorvivan.instance.UserInstance;
import lorvivan.lib.activity.ViewManager;
import lorvivan.lib.ui.AppButton;
import lorvivan.lib.ui.AppTextButton;
import lorvivan.lib.ui.AppToolbar;
import lorvivan.lib.ui.params.FrameParams;
import lorvivan.lib.ui.params.LinearParams;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.lib.ui.text.AppText;
import lorvivan.model.Handshake;
import lorvivan.model.Rate;
import lorvivan.view.custom.MaterialRatingBar;

public class HomeView extends DashboardPage implements View.OnClickListener {

    /**
     * View ids for the four card actions; each one is set on both a column container and its
     * button, and onClick switches on it.
     */
    private final static int WALLET = 547810;
    private final static int STATS = 571412;
    private final static int INCOME = 51173;
    private final static int SUPPORT = 547141;

    /**
     * Assigned by text() as each id is built and written by recheckUser, so they are null until
     * toolbar() and box() have run.
     */
    private AppText nameTv, walletTv, counterTv, incomeTv;
    private MaterialRatingBar ratingBar;
    private CircleImageView imageView;
    private AppButton notifications;
    /**
     * Used by avatar() for its width and height and by detailBox() to reserve room beside it; set
     * before the constructor body runs.
     */
    private int avatarSize = toPx(80);

    public HomeView(DashboardActivity context) {
        super(context);
        addView(toolbar());
        addView(box());
        // Must come last: recheckUser dereferences notifications, nameTv, ratingBar, incomeTv,
        // walletTv and imageView, which the two builders above assign.
        recheckUser();
    }

    /**
     * Sits below the view with id R.id.toolbar; both rows it holds have height 0 with weight 1, so
     * they split the remaining height evenly.
     */
    private View box() {
        LinearLayout box = new LinearLayout(context);
        box.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT, new long[]{RelativeLayout.BELOW, R.id.toolbar}));
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(cardBox(true));
        box.addView(cardBox(false));
        return box;
    }

    /**
     * The big row holds card 0 alone at full width; the other row holds cards 1 and 2, each with
     * weight 1, so they take equal widths.
     */
    private View cardBox(boolean big) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setLayoutParams(LinearParams.get(MATCH_PARENT, 0, 1.0F));
        if (big) box.addView(card(0));
        else {
            box.addView(card(1));
            box.addView(card(2));
        }
        return box;
    }

    /**
     * Types 0, 1 and 2 are the top card and the first and second cards of the lower row; their
     * margin arrays differ only in where margin and medium fall. A type outside 0 to 2 keeps the
     * CardView's default layout params.
     */
    private View card(int type) {
        CardView card = new CardView(context);
        if (type == 0)
            card.setLayoutParams(LinearParams.get(MATCH_PARENT, MATCH_PARENT,
                    new int[]{margin, margin, margin, medium}));
        else if (type == 1)
            card.setLayoutParams(LinearParams.get(0, MATCH_PARENT, 1.0F,
                    new int[]{margin, medium, medium, margin}));
        else if (type == 2)
            card.setLayoutParams(LinearParams.get(0, MATCH_PARENT, 1.0F,
                    new int[]{medium, medium, margin, margin}));
        card.setCardElevation(tiny);
        card.setRadius(medium);
        card.setCardBackgroundColor(Color.WHITE);
        // CardView stacks its children, so the stroked outline from frame() goes in first and the
        // content box is drawn above it.
        card.addView(frame());
        card.addView(box(type));
        return card;
    }

    /**
     * Type 0 gives two weighted columns with a divider between them; types 1 and 2 give one column
     * each; any other type returns an empty row.
     */
    private View box(int type) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        switch (type) {
            case 0:
                container.addView(boxContainer(WALLET));
                container.addView(line());
                container.addView(boxContainer(INCOME));
                break;
            case 1:
                container.addView(boxContainer(STATS));
                break;
            case 2:
                container.addView(boxContainer(SUPPORT));
                break;
        }
        return container;
    }

    private View line() {
        View line = new View(context);
        // this.line is the field also used as the outline stroke width in frame(), so the divider
        // is as thick as the card border and spans the card height minus margin top and bottom.
        line.setLayoutParams(LinearParams.get(this.line, MATCH_PARENT, new int[]{0, margin, 0, margin}, Gravity.CENTER_VERTICAL));
        line.setBackgroundResource(R.color.colorAccent);
        return line;
    }

    /**
     * Each column is a FrameLayout with weight 1, so in the top card the two columns take equal
     * halves. WALLET and INCOME show a hint above an amount, STATS an icon above a hint, SUPPORT
     * only an icon; every type then ends with the button from function(type).
     */
    private View boxContainer(int type) {
        FrameLayout container = new FrameLayout(context);
        container.setLayoutParams(LinearParams.get(0, MATCH_PARENT, 1.0F));
        // Same id as the button made by function(type), so a tap on either the column or its
        // button reaches onClick with the same action.
        container.setId(type);
        LinearLayout boxContainer = new LinearLayout(context);
        boxContainer.setOrientation(LinearLayout.VERTICAL);
        // WRAP_CONTENT, so the column stays centred in its half.
        boxContainer.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER));
        switch (type) {
            case WALLET:
                boxContainer.addView(hint(type));
                boxContainer.addView(text(R.id.income));
                break;
            case INCOME:
                boxContainer.addView(hint(type));
                boxContainer.addView(text(R.id.wallet));
                break;
            case STATS:
                boxContainer.addView(icon(type));
                boxContainer.addView(hint(type));
                break;
            case SUPPORT:
                boxContainer.addView(icon(type));
                break;
        }
        boxContainer.addView(function(type));
        container.addView(boxContainer);
        // Material devices get a ripple in the accent colour; older ones fall back to the
        // selectable-item background resource.
        if (isMaterial) container.setBackground(wideRipple(parseColor(R.color.colorAccent)));
        else container.setBackgroundResource(selectableBackground());
        container.setOnClickListener(this);
        return container;
    }

    /**
     * Only STATS and SUPPORT call this. SUPPORT gets a 50dp call icon; any other type gets the
     * 30dp stats icon with a small bottom margin separating it from the hint.
     */
    private View icon(int type) {
        ImageView icon = new ImageView(context);
        if (type == SUPPORT) {
            int size = toPx(50);
            icon.setLayoutParams(LinearParams.get(size, size, Gravity.CENTER_HORIZONTAL));
            icon.setImageResource(R.drawable.dashboard_call);
        } else {
            int size = toPx(30);
            icon.setLayoutParams(LinearParams.get(size, size, new int[]{0, 0, 0, small}, Gravity.CENTER_HORIZONTAL));
            icon.setImageResource(R.drawable.dashboard_stats);
        }
        return icon;
    }

    /**
     * Defaults are 13dp bold dark gray text, centred, at most two lines. STATS overrides these
     * with 11dp gray. A type with no case, such as SUPPORT, would get an empty label, though
     * SUPPORT never reaches here.
     */
    private View hint(int type) {
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
        text.bold();
        text.setTextColor(Color.DKGRAY);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(2);
        switch (type) {
            case WALLET:
                text.setText("اعتبار من");
                break;
            case INCOME:
                text.setText("درآمد من");
                break;
            case STATS:
                text.setTextColor(Color.GRAY);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                text.setText("آمار و جزییات فعالیت");
                break;
        }
        return text;
    }

    /**
     * Pill button: accent fill with corner radius margin, 30dp tall, at least 120dp wide, one line
     * of text. It uses this listener and the column's type as its id, so it triggers the same
     * onClick case as its column.
     */
    private View function(int type) {
        AppTextButton button = new AppTextButton(context);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        button.bold();
        button.setTextColor(Color.WHITE);
        button.setMaxLines(1);
        button.setLayoutParams(LinearParams.get(WRAP_CONTENT, toPx(30), new int[]{medium, medium, medium, medium}));
        button.setGravity(Gravity.CENTER);
        button.setId(type);
        button.setOnClickListener(this);
        button.setMinWidth(toPx(120));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(parseColor(R.color.colorAccent));
        drawable.setCornerRadius(margin);
        button.setBackgroundDrawable(drawable);
        switch (type) {
            case WALLET:
                button.setText("+ افزایش اعتبار");
                break;
            case INCOME:
                button.setText("جزییات");
                break;
            case STATS:
                button.setText("مشاهده");
                break;
            case SUPPORT:
                button.setText("تماس با پشتیبانی");
                break;
        }
        return button;
    }

    /**
     * A transparent rounded rectangle whose only visible part is an accent stroke of width line.
     * Its corner radius is medium, the same as the card radius set in card(), so the outline
     * follows the card's rounded edges.
     */
    private View frame() {
        View frame = new View(context);
        frame.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setStroke(line, parseColor(R.color.colorAccent));
        drawable.setCornerRadius(medium);
        frame.setBackgroundDrawable(drawable);
        return frame;
    }

    /**
     * Three times toolbar_size tall; after the buttons, the avatar, detail box and reviews link
     * are added to its inner container.
     */
    private View toolbar() {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setLayoutParams(RelativeParams.get(MATCH_PARENT, toolbar_size * 3));
        // setScaleX(-1) on the returned button mirrors it horizontally, flipping the drawable's
        // direction.
        toolbar.setButton(R.drawable.drawer_exit_white, Gravity.TOP | Gravity.LEFT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout happens only from the dialog's confirm action, which dismisses the dialog
                // before calling context.logout().
                context.showAlertMessage("آیا از حساب کاربری خود خارج میشوید؟", "  بله خارج میشوم  ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        context.logout();
                    }
                });
            }
        }).setScaleX(-1);
        toolbar.setButton(R.drawable.ic_skill, Gravity.TOP | Gravity.RIGHT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The log type is set on the AppInstance singleton before the redirect; rates(),
                // and onClick for INCOME and STATS, follow the same pattern with RATES,
                // TRANSACTION and LOG.
                AppInstance.getInstance().setLogType(LogActivity.Type.SKILL);
                context.redirect(LogActivity.class);
            }
        }).setScaleX(-1);
        notifications = toolbar.setButton(R.drawable.ic_notifications, Gravity.TOP | Gravity.RIGHT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.redirect(MessageActivity.class);
            }
        });
        // This button and the skill button are both anchored top-right. Its one non-zero margin,
        // toolbar_size - medium, shifts it by almost one button width so it does not sit on top of
        // the skill button.
        notifications.setLayoutParams(FrameParams.get(toolbar_size, toolbar_size, new int[]{0, 0, toolbar_size - medium, 0}, Gravity.TOP | Gravity.RIGHT));
        toolbar.setBackgroundResource(R.drawable.gradient_reserve);
        toolbar.getContainer().addView(avatar());
        toolbar.getContainer().addView(detailBox());
        toolbar.getContainer().addView(rates());
        return toolbar;
    }

    /**
     * Single-line white link at the bottom-left of the header with a chevron drawable before the
     * text; tapping it opens LogActivity in RATES mode.
     */
    private View rates() {
        AppText view = new AppText(context);
        view.setLayoutParams(FrameParams.get(WRAP_CONTENT, toPx(55), new int[]{medium, 0, 0, 0}, Gravity.BOTTOM | Gravity.LEFT));
        view.setMaxLines(1);
        view.bold();
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        view.setText("مشاهده نظرات");
        view.setCompoundDrawablePadding(small);
        view.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_chevron_left_white_small), null, null, null);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInstance.getInstance().setLogType(LogActivity.Type.RATES);
                context.redirect(LogActivity.class);
            }
        });
        return view;
    }

    private View detailBox() {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        // The third margin value is avatarSize plus the avatar's own third margin (big) plus
        // margin, for example 80dp + big + margin, so this right-aligned column keeps clear of the
        // right-aligned avatar.
        view.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, big, avatarSize + big + margin, margin}, Gravity.CENTER_VERTICAL));
        view.addView(text(R.id.name));
        view.addView(rating());
        view.addView(text(R.id.counter));
        return view;
    }

    /**
     * Shared factory for the four text views; each case also stores its view in the matching field
     * for recheckUser. The name and counter lines are white and right-aligned in the header, while
     * wallet and income are 18dp bold accent text centred in a card column. An id without a case
     * returns a plain white text view that no field keeps.
     */
    private View text(int id) {
        AppText text = new AppText(context);
        text.setId(id);
        text.setTextColor(Color.WHITE);
        switch (id) {
            case R.id.name:
                text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                text.bold();
                text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, 0, 0, 0}, Gravity.RIGHT));
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                nameTv = text;
                break;
            case R.id.counter:
                text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, 0, 0, 0}, Gravity.RIGHT));
                counterTv = text;
                break;
            case R.id.wallet:
                text.setGravity(Gravity.CENTER);
                text.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                text.bold();
                text.setMaxLines(5);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(parseColor(R.color.colorAccent));
                walletTv = text;
                break;
            case R.id.income:
                text.setGravity(Gravity.CENTER);
                text.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                text.bold();
                text.setMaxLines(5);
                text.setGravity(Gravity.CENTER);
                text.setTextColor(parseColor(R.color.colorAccent));
                incomeTv = text;
                break;
        }
        return text;
    }

    /**
     * Read-only five-star bar. Rotating it 180 degrees makes the fill run from the opposite side,
     * matching the right-aligned header text.
     */
    private View rating() {
        ratingBar = new MaterialRatingBar(context, true);
        ratingBar.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, small, 0, small}, Gravity.RIGHT));
        ratingBar.setNumStars(5);
        ratingBar.setIsIndicator(true);
        ratingBar.setRotation(180);
        return ratingBar;
    }

    /**
     * Circular avatar with a white border of width tiny; elevation is set only when isMaterial is
     * true.
     */
    private View avatar() {
        imageView = new CircleImageView(context);
        imageView.setLayoutParams(FrameParams.get(avatarSize, avatarSize, new int[]{medium, big, big, margin}, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        if (isMaterial) imageView.setElevation(small);
        imageView.setBackgroundResource(R.drawable.shape_circle_white);
        imageView.setBorderColor(Color.WHITE);
        imageView.setBorderWidth(tiny);
        return imageView;
    }

    /**
     * Reached from both the column containers and their buttons. WALLET opens the CHARGE sliding
     * panel; INCOME and STATS set the log type and then open LogActivity; SUPPORT passes the
     * expert support value from the cached handshake to intentCall.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case WALLET:
                context.showSliding(ViewManager.Type.CHARGE);
                break;
            case INCOME:
                AppInstance.getInstance().setLogType(LogActivity.Type.TRANSACTION);
                context.redirect(LogActivity.class);
                break;
            case STATS:
                AppInstance.getInstance().setLogType(LogActivity.Type.LOG);
                context.redirect(LogActivity.class);
                break;
            case SUPPORT:
                Handshake handshake = UserInstance.getHandshake(context);
                context.intentCall(handshake.getInformation().getExpert_support());
                break;
        }
    }

    @Override
    public void fetch() {
        super.fetch();
    }

    /**
     * Refreshes every header and card value from context.user. The notifications dot shows when
     * there is at least one new message. Rating and review count are written only when both the
     * user's rate and the cached rates array are non-null; otherwise they keep their earlier text
     * and value.
     */
    @Override
    public void recheckUser() {
        super.recheckUser();
        notifications.setDotState(context.user.getNew_messages() > 0);
        nameTv.setText(context.user.getSpecialist_description().getFullName());
        Rate[] rates = UserInstance.getRates(context);
        if (context.user.getSpecialist_rate() != null && rates != null) {
            counterTv.setText("از " + context.formatPrice(rates.length) + " نظر");
            ratingBar.setRating(context.user.getSpecialist_rate().floatValue());
        }
        // The amount is formatted and a space plus the currency word is appended. A negative
        // amount turns the whole string red. From the first space to the end, which is the
        // currency suffix as long as the formatted number contains no space, the text is shrunk to
        // 11dp and coloured gray.
        String income = context.formatPrice(context.user.getSpecialist_price()) + " تومان";
        SpannableString spannableString = new SpannableString(income);
        if (context.user.getSpecialist_price() < 0)
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, income.length(), 0);
        spannableString.setSpan(new AbsoluteSizeSpan(11, true), income.indexOf(" "), income.length(), 0);
        spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), income.indexOf(" "), income.length(), 0);
        incomeTv.setText(spannableString);
        // Same formatting and span rules as above, applied to the second amount and shown in
        // walletTv.
        String wallet = context.formatPrice(context.user.getSpecialist_income()) + " تومان";
        spannableString = new SpannableString(wallet);
        if (context.user.getSpecialist_income() < 0)
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, wallet.length(), 0);
        spannableString.setSpan(new AbsoluteSizeSpan(11, true), wallet.indexOf(" "), wallet.length(), 0);
        spannableString.setSpan(new ForegroundColorSpan(Color.GRAY), wallet.indexOf(" "), wallet.length(), 0);
        walletTv.setText(spannableString);
        // The avatar URL goes to context.loadImage along with R.mipmap.user_avatar and the target
        // CircleImageView.
        context.loadImage(context.user.getSpecialist_avatar(), imageView, R.mipmap.user_avatar);
    }
}
