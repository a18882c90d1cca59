/*
 * Builds the side drawer panel, docked to the right. At the top is a header with an avatar, a
 * name, a wallet line and a charge button, followed by menu rows, a version label, and two corner
 * buttons drawn over the scroll content. Each drawable id constant serves both as the icon and as
 * the key that picks a row's label and click action. Tapping the avatar picks an image, shows it
 * at once, then runs uploadFile followed by setAvatar, with setRefreshing swapping the camera
 * badge for a spinner while this runs. recheckUser fills the header from context.user and needs
 * every header view to exist first.
 */
package lorvivan.view;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.ThreeBounce;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;

import java.io.File;
import java.util.HashMap;

import lorvivan.R;
import lorvivan.activity.AboutActivity;
import lorvivan.activity.CreateAddressActivity;
import lorvivan.activity.MessageActivity;
import lorvivan.activity.OrderActivity;
import lorvivan.activity.ProfileActivity;
import lorvivan.activity.ShareActivity;
import lorvivan.activity.TransactionActivity;
import lorvivan.instance.AppInstance;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.BaseView;
import lorvivan.lib.activity.ViewManager;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.lib.ui.AppButton;
import lorvivan.lib.ui.AppTextButton;
import lorvivan.lib.ui.params.FrameParams;
import lorvivan.lib.ui.params.LinearParams;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.lib.ui.text.AppText;
import lorvivan.lib.util.ImageTool;
import lorvivan.model.Handshake;
import lorvivan.model.Media;
import lorvivan.model.User;

public class DrawerView extends BaseView<BaseActivity>{

    /**
     * Drawable resource ids that also act as switch keys in button(), field() and fieldTv(), so
     * each one must stay distinct.
     */
    private static final int MESSAGE = R.drawable.drawer_message;
    private static final int CLOSE = R.drawable.drawer_close;
    private static final int EXIT = R.drawable.drawer_exit;
    private static final int ABOUT = R.drawable.drawer_about;
    private static final int RULES = R.drawable.drawer_rules;
    private static final int SUPPORT = R.drawable.drawer_support;
    private static final int PROFILE = R.drawable.drawer_profile;
    private static final int ORDER = R.drawable.drawer_orders;
    private static final int TRANSACTIONS = R.drawable.drawer_transactions;
    private static final int ADDRESS = R.drawable.drawer_address;
    private static final int SHARE = R.drawable.drawer_share;


    /**
     * Set while the header is built. recheckUser and setRefreshing read these fields, so they must
     * not run before container() and button(MESSAGE) have been called.
     */
    private CircleImageView image;
    private AppText nameTv,
                    priceTv;
    private SpinKitView spinKitView;
    private ImageView add;
    private AppButton messageBtn;

    public DrawerView(BaseActivity context) {
        super(context);

        setBackgroundResource(R.color.white);

        // Takes three quarters of dimen[0], capped at toPx(280). For example, if dimen[0] is 1440
        // and toPx(280) is 840, then 1080 is cut to 840. With dimen[0] of 1080, the result of 810
        // is kept.
        int width = (int)(dimen[0] * 3f / 4);
        width = width > toPx(280) ? toPx(280) : width;

        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.RIGHT;
        setLayoutParams(params);
        // The scroll content is added before the two buttons so that the buttons are drawn above
        // it. recheckUser comes last because it fills views created by these calls.
        addView(container());
        addView(button(MESSAGE));
        addView(button(CLOSE));
        recheckUser();
    }





    private View button(int resId) {
        AppButton view = new AppButton(context);
        view.setImageResource(resId);
        if(isMaterial)
            view.setElevation(medium);

        // MESSAGE gives a top-right button that opens messages and is kept as messageBtn for the
        // dot and counter. Any other id gives a top-left button that forwards to the activity's
        // back handling. Both buttons sit below the status bar through their top margin.
        if(resId == MESSAGE) {
            view.setLayoutParams(RelativeParams.get(toolbar_size, toolbar_size, new int[]{0, context.getStatusBarSize(), 0, 0}, new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP}));
            messageBtn = view;

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.redirect(MessageActivity.class);
                }
            });
        }else{
            view.setLayoutParams(RelativeParams.get(toolbar_size, toolbar_size, new int[]{0, context.getStatusBarSize(), 0, 0}, new long[]{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP}));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.onBackPressed();
                }
            });
        }
        return view;
    }
    private View container(){
        NestedScrollView scrollView = new NestedScrollView(context);
        scrollView.setLayoutParams(RelativeParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setSmoothScrollingEnabled(true);
        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The column is at least as tall as dimen[1], so the rows fill the drawer's height even
        // when the content is short.
        container.setMinimumHeight((int)dimen[1]);
        container.setOrientation(LinearLayout.VERTICAL);

        container.addView(header());
        container.addView(space());
        container.addView(field(ORDER));
        container.addView(field(PROFILE));
        container.addView(field(ADDRESS));
        container.addView(field(TRANSACTIONS));
        container.addView(field(SHARE));
        container.addView(line());
        container.addView(field(SUPPORT));
        container.addView(field(RULES));
        container.addView(field(ABOUT));
        container.addView(field(EXIT));
        container.addView(spaceV());
        container.addView(space());
        container.addView(version());


        scrollView.addView(container);
        return scrollView;
    }

    private View space() {
        Space view = new Space(context);
        view.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, medium));
        return view;
    }

    private View version() {
        AppText view = new AppText(context);
        view.setTextColor(Color.LTGRAY);
        view.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{0, medium, 0, medium}));
        view.setMaxLines(1);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
        view.setText("V.2.0.6");
        return view;
    }

    private View field(int resId) {

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // Each row shows its label first, then its icon, in a single horizontal row.
        container.setBackgroundResource(selectableBackground());
        container.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, toPx(50)));
        container.addView(fieldTv(resId));
        container.addView(fieldIcon(resId));

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ids without a case here, such as MESSAGE and CLOSE, do nothing; field() is only
                // called with the menu ids.
                switch (resId) {
                    case PROFILE: context.redirect(ProfileActivity.class); break;
                    case ORDER: context.redirect(OrderActivity.class); break;
                    case TRANSACTIONS: context.redirect(TransactionActivity.class); break;
                    case ADDRESS: context.redirect(CreateAddressActivity.class); break;
                    case SHARE: context.redirect(ShareActivity.class); break;
                    case SUPPORT:{
                        // The support value comes from the stored handshake's information and is
                        // passed as is to intentCall.
                        Handshake shake = UserInstance.getHandshake(context);
                        context.intentCall(shake.getInformation().getSupport());
                    }break;
                    case ABOUT:{
                        // ABOUT and RULES open the same AboutActivity. The only difference is the
                        // about type placed on AppInstance just before the redirect.
                        AppInstance.getInstance().setAboutType(AboutActivity.AboutType.ABOUT);
                        context.redirect(AboutActivity.class);
                    }break;
                    case RULES:{
                        AppInstance.getInstance().setAboutType(AboutActivity.AboutType.RULE);
                        context.redirect(AboutActivity.class);
                    }break;
                    case EXIT:{
                        // Logout waits for the user to confirm in the alert. Dismissing it does
                        // nothing.
                        context.showAlertMessage("آیا مایلید از حساب کاربری خارج شوید؟", "  بله، خارج میشوم  ", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                context.logout();
                            }
                        });
                    }
                }
            }
        });

        return container;
    }

    private View fieldIcon(int resId) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(LinearParams.get(margin, margin, new int[]{medium, 0, margin, 0}, Gravity.CENTER_VERTICAL));
        view.setImageResource(resId);
        return view;
    }
    private View fieldTv(int resId) {
        AppText view = new AppText(context);
        // A width of 0 with weight 1 gives the label all the space the fixed-size icon leaves, and
        // END ellipsizing keeps long text on one line.
        view.setLayoutParams(LinearParams.get(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f, Gravity.CENTER_VERTICAL));
        view.setMaxLines(1);
        view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        view.setTextColor(Color.DKGRAY);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.5f);
        view.setEllipsize(TextUtils.TruncateAt.END);
        switch (resId) {
            case PROFILE: view.setText("ویرایش حساب کاربری"); break;
            // The ORDER row is larger and bold, so it stands out from the other rows.
            case ORDER: view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13); view.bold(); view.setText("پیگیری سفارشات من"); break;
            case TRANSACTIONS: view.setText("تراکنش های مالی"); break;
            case ADDRESS: view.setText("آدرس های منتخب"); break;
            case SHARE: view.setText("کد تخفیف"); break;
            case SUPPORT: view.setText("تماس با پشتیبانی"); break;
            case ABOUT: view.setText("درباره ما"); break;
            case RULES: view.setText("قوانین و مقررات"); break;
            case EXIT: view.setText("خروج از حساب کاربری"); break;
        }
        return view;
    }

    private View line() {
        View view = new View(context);
        view.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, line));
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }



    private View header() {

        FrameLayout content = new FrameLayout(context);
        // On material devices the header is taller by the status bar height, so its content can
        // sit below the status bar.
        content.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, isMaterial ? toPx(220) + context.getStatusBarSize() : toPx(220)));

        if(isMaterial)
            content.setElevation(tiny);

        content.setBackgroundResource(R.drawable.gradient);
        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(avatar());
        // The two numbers only tell tv() which field to fill: the first call becomes nameTv and
        // the second becomes priceTv.
        container.addView(tv(96319941));
        container.addView(tv(651114));
        container.addView(chargeAccount());
        content.addView(container);

        return content;
    }

    private View chargeAccount() {
        AppTextButton view = new AppTextButton(context);
        view.setLayoutParams(LinearParams.get(toPx(120), toPx(30), new int[]{margin, margin, margin, margin}, Gravity.CENTER_HORIZONTAL));
        view.setTextColor(parseColor(R.color.colorAccent));
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(margin);
        view.setBackgroundDrawable(drawable);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        view.bold();
        view.setText("افزایش اعتبار");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the CHARGE sliding panel through the activity, not a new screen.
                context.showSliding(ViewManager.Type.CHARGE);
            }
        });
        return view;
    }
    private View tv(int id) {
        AppText view = new AppText(context);
        view.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{margin, 0, margin, 0}));
        view.setTextColor(Color.WHITE);
        view.setMaxLines(2);
        view.setGravity(Gravity.CENTER);
        // Exactly 96319941 gives the name view at 14dip. Any other value gives priceTv at 11dip, a
        // size that recheckUser's spans partly override.
        if (id == 96319941) {
            nameTv = view;
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            view.bold();
        } else {
            priceTv = view;
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            view.bold();
        }
        return view;
    }
    private View avatar() {
        int size = toPx(90);

        FrameLayout content = new FrameLayout(context);
        // A frame of toPx(90) holds the avatar image, inset by medium, with the camera badge at
        // its bottom-right corner and a spinner centred on top.
        content.setLayoutParams(LinearParams.get(size, size, new int[]{0, medium + small, 0, medium}, Gravity.CENTER_HORIZONTAL));
        if(isMaterial) {
            content.setElevation(medium);
            content.setBackground(context.rippleBackground(R.color.colorAccent));
        }

        CircleImageView image = new CircleImageView(context);
        image.setLayoutParams(FrameParams.get(size - medium, size - medium, new int[]{small, small, small, small}, Gravity.CENTER));
        if(isMaterial)
            image.setElevation(tiny);

        image.setBackgroundResource(R.drawable.shape_circle_white);
        image.setBorderWidth(tiny + line);
        image.setBorderColor(parseColor(R.color.white));
        image.setImageResource(R.mipmap.user_avatar);

        this.image = image;
        this.add = new ImageView(context);
        add.setBackgroundResource(R.drawable.shape_circle_white);
        add.setLayoutParams(FrameParams.get(big, big, new int[]{small, small, small, small}, Gravity.BOTTOM | Gravity.RIGHT));
        add.setPadding(tiny,tiny,tiny,tiny);
        add.setImageResource(R.drawable.ic_camera);
        if (isMaterial)
            add.setElevation(small);

        this.spinKitView = new SpinKitView(context);
        spinKitView.setColor(Color.WHITE);
        spinKitView.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        spinKitView.setIndeterminateDrawable(new ThreeBounce());
        // The spinner starts hidden. setRefreshing shows the spinner or the camera badge, never
        // both at once.
        spinKitView.setVisibility(View.GONE);
        if(isMaterial)
            spinKitView.setElevation(medium);

        content.addView(image);
        content.addView(add);
        content.addView(spinKitView);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image picking is ignored when there is no user.
                if(context.user == null)
                    return;

                ImageTool.pickImage(context, new ImageTool.ImageCallBack() {
                    @Override
                    public void onResult(String path) {
                        // The picked file is shown at once, before any upload. If the later
                        // requests fail, the new picture stays on screen.
                        context.loadImageFile(path, image);
                        uploadFile(path);
                    }
                });
            }
        });
        return content;
    }

    private void uploadFile(final String path){

        HashMap<String, Object> map = new HashMap<>();
        // The request carries a single "file" entry pointing at the local path.
        map.put("file", new File(path));

        context.oracle().uploadFile(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                // Refreshing is not cleared on this path. The setAvatar request that follows turns
                // it off when it ends; an answer without an image address goes to onError.
                Media media = new Gson().fromJson(result, Media.class);

                // Each step of the chain is null-checked, so a response with a missing data part
                // or image address is treated as an error instead of throwing.
                if((media != null) && (media.getData() != null) && (media.getData().getImage_address() != null)){
                    setAvatar(media.getData().getImage_address());
                } else onError(null);
            }

            @Override
            public void onError(String result) {
                showError(this, result);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                // A retry uploads the same path again from the beginning.
                uploadFile(path);
            }
        }, map);
    }
    private void setAvatar(final String path){

        // A fresh User with only the avatar set is sent, so only the avatar field carries a value.
        final User user = new User();
        user.setAvatar(path);

        context.oracle().setAvatar(new ResultInterface() {
            @Override
            public void onBefore() {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result) {
                setRefreshing(false);

                // The new address is written into context.user and saved through UserInstance only
                // after the server accepts it.
                context.user.setAvatar(path);
                UserInstance.setUser(context.user, context);
            }

            @Override
            public void onError(String result) {
                showError(this, result);
                setRefreshing(false);
            }

            @Override
            public void onConnection() {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry() {
                // A retry sends the same image address again without uploading a second time.
                setAvatar(path);
            }
        }, user);
    }

    @Override
    public void setRefreshing(boolean flag) {
        super.setRefreshing(flag);
        spinKitView.setVisibility(flag ? View.VISIBLE : View.GONE);
        add.setVisibility(flag ? View.GONE : View.VISIBLE);
    }

    @Override
    public void recheckUser() {
        super.recheckUser();
        // The dot is shown whenever new messages is above zero.
        messageBtn.setDotState(context.user.getNew_messages() > 0);
        context.loadImage(context.user.getAvatar(), image, R.mipmap.user_avatar);
        // The username is the default. A profile name replaces it when both the profile and its
        // name are present.
        nameTv.setText(context.user.getUsername());
        if(context.user.getProfile() != null && context.user.getProfile().getName() != null)
            nameTv.setText(context.user.getProfile().getName());


        // The text is built as prefix, a two-space gap, the formatted amount, then the unit
        // suffix, and indexOf uses the gap and the suffix as markers. If formatPrice returns 5
        // characters, the gap starts at 11, the amount at 13 and the suffix at 18, with a total
        // length of 24.
        String price = "اعتبار شما:  " + context.formatPrice(context.user.getWallet()) + " تومان";
        SpannableString span = new SpannableString(price);
        // Continuing that example, characters 11 to 18, the gap and the amount, are drawn at
        // 16dip. Characters 18 to 24, the suffix, are drawn at 11dip.
        span.setSpan(new AbsoluteSizeSpan(16, true), price.indexOf("  "), price.indexOf(" تومان"), 0 );
        span.setSpan(new AbsoluteSizeSpan(11, true), price.indexOf(" تومان"), price.length(), 0 );
        // The activity's typeface is applied to the suffix and to the prefix (0 to 11 in the
        // example), leaving the amount in the view's own font.
        span.setSpan(new CalligraphyTypefaceSpan(context.getTypeface()), price.indexOf(" تومان"), price.length(), 0);
        span.setSpan(new CalligraphyTypefaceSpan(context.getTypeface()), 0, price.indexOf("  "), 0);
        priceTv.setText(span);
    }

    public void setNotifications(int count) {
        // Skips the counter when messageBtn has not been created yet.
        if(messageBtn != null)
            messageBtn.setCounter(count);
    }
}
