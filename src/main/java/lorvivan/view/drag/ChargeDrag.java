/*
 * Builds a draggable wallet top-up panel that shows the current balance, takes an amount in a
 * numeric field and sends it as a charge request when the pay button is clicked. The constructor
 * builds the whole view tree once and keeps the button and edit text in fields, which the click
 * handler, setRefreshing and the request callbacks read later. A positive amount goes to
 * sendRequest, which fills a Payment and chooses one of two oracle calls through
 * Application.isOstad(). If the response carries a link, the payment is stored in AppInstance and
 * PaymentActivity is opened.
 */
package lorvivan.view.drag;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;

import lorvivan.Application;
import lorvivan.R;
import lorvivan.activity.PaymentActivity;
import lorvivan.instance.AppInstance;
import lorvivan.instance.UserInstance;
import lorvivan.lib.BaseActivity;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.lib.ui.DragView;
import lorvivan.lib.ui.params.FrameParams;
import lorvivan.lib.ui.params.LinearParams;
import lorvivan.lib.ui.text.AppEditText;
import lorvivan.lib.ui.text.AppText;
import lorvivan.model.Payment;
import lorvivan.model.Transaction;
import lorvivan.model.User;

public class ChargeDrag extends DragView {

    /**
     * Read once in the constructor and never reassigned, so the balance shown by currentTv
     * reflects the user at construction time only.
     */
    private User user;
    /**
     * Assigned by function() while the constructor builds the tree; setRefreshing dims and
     * disables it.
     */
    private Button button;
    /**
     * Assigned by inputText(); the click handler parses it and onBefore hides the keyboard for it.
     */
    private AppEditText editText;

    public ChargeDrag(BaseActivity base) {
        super(base);
        // Must come before container() is built, because currentTv reads user while creating the
        // balance text.
        user = UserInstance.getUser(base);
        LinearLayout linearLayout = new LinearLayout(base);
        linearLayout.setBackgroundResource(R.color.transparent);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(FrameParams.get(MATCH_PARENT, WRAP_CONTENT));
        linearLayout.addView(container());
        addView(linearLayout);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Children are added in visual order from top to bottom: header, balance row, amount field,
     * help text, pay button, then a trailing spacer.
     */
    private View container() {
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{0, 0, 0, 0}));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        linearLayout.addView(header("شارژ حساب"));
        linearLayout.addView(current());
        linearLayout.addView(input());
        linearLayout.addView(description("برای افزایش اعتبار، مبلغ دلخواه خود را وارد نمایید."));
        linearLayout.addView(function());
        linearLayout.addView(space());
        scrollView.addView(linearLayout);
        return scrollView;
    }

    private View description(String text) {
        AppText tv = new AppText(context);
        tv.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, 0, margin, 0}));
        tv.setMaxLines(5);
        tv.setGravity(Gravity.RIGHT);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        tv.setText(text);
        return tv;
    }

    private View current() {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, margin, margin, 0}));
        // Both texts share one FrameLayout, and their layout gravity pins them to opposite sides:
        // the label goes right and the amount goes left.
        frameLayout.addView(currentTv(false));
        frameLayout.addView(currentTv(true));
        return frameLayout;
    }

    // Label on the right, current balance on the left
    private View currentTv(boolean isLabel) {
        AppText tv = new AppText(context);
        tv.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, 0, 0, 0}, (isLabel ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL));
        tv.setMaxLines(1);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(isLabel ? Color.DKGRAY : Color.BLACK);
        if (isLabel) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            tv.setText("اعتبار فعلی:");
        } else {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            // In isOstad mode the balance comes from specialist_price; otherwise it comes from the
            // wallet. A space and the currency word are appended after the formatted number.
            String price = context.formatPrice(Application.isOstad() ? user.getSpecialist_price().doubleValue() : user.getWallet()) + " تومان";
            SpannableString spannableString = new SpannableString(price);
            // The span runs from 0 to the first space, so only the number is enlarged to 16 dip
            // while the unit stays at 11. The appended space guarantees indexOf finds a space, but
            // a space inside the formatted number would end the span there.
            spannableString.setSpan(new AbsoluteSizeSpan(16, true), 0, price.indexOf(" "), 0);
            tv.setText(spannableString);
        }
        return tv;
    }

    private View input() {
        FrameLayout frameLayout = new FrameLayout(context);
        // Height is a fixed 45 converted by toPx, and elevation is applied only when isMaterial is
        // set.
        frameLayout.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(45), new int[]{margin, margin, margin, margin}));
        if (isMaterial) frameLayout.setElevation(line);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.TRANSPARENT);
        gradientDrawable.setStroke(line, Color.GRAY);
        gradientDrawable.setCornerRadius(small);
        frameLayout.setBackgroundDrawable(gradientDrawable);
        // The hint is a separate view added before the edit text. Because the hint is
        // right-aligned and the typed text is left-aligned, the label stays visible while the user
        // types.
        frameLayout.addView(hint("مبلغ شارژ (تومان)"));
        frameLayout.addView(inputText());
        return frameLayout;
    }

    private View inputText() {
        editText = new AppEditText(context);
        editText.setLayoutParams(FrameParams.get(MATCH_PARENT, MATCH_PARENT));
        editText.setSingleLine();
        editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        editText.setTextColor(Color.BLACK);
        editText.setBackgroundResource(R.color.transparent);
        editText.setEllipsize(TextUtils.TruncateAt.END);
        editText.setHint(" ");
        // TYPE_CLASS_NUMBER limits the keyboard to digits; filterNumber then processes the text
        // after each edit.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        editText.bold();
        editText.setPadding(medium, 0, medium, 0);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, so filterNumber always receives the full current text.
                editText.filterNumber(s);
            }
        });
        return editText;
    }

    private View hint(String hint) {
        AppText tv = new AppText(context);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tv.setSingleLine();
        tv.setLayoutParams(FrameParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, 0, medium, 0}, Gravity.CENTER_VERTICAL | Gravity.RIGHT));
        tv.setText(hint);
        return tv;
    }

    @Override
    public boolean isMovable() {
        return true;
    }

    private View function() {
        button = new Button(context);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(R.drawable.button_primary);
        button.setLayoutParams(LinearParams.get(MATCH_PARENT, toPx(50), new int[]{margin, big, margin, medium}, Gravity.CENTER_HORIZONTAL));
        button.setTypeface(context.getTypeface());
        button.setText("پرداخت آنلاین");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a positive parsed amount is sent; anything translate turns into zero or
                // less leaves an error on the field and makes no request.
                int amount = editText.translate(editText.getText());
                if (amount > 0) {
                    sendRequest(amount);
                } else {
                    editText.setError("مبلغ وارد شده صحیح نیست.");
                }
            }
        });
        return button;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        button.setAlpha(refreshing ? 0.5f : 1);
        button.setEnabled(!refreshing);
    }

    private void sendRequest(final int amount) {
        final Payment payment = new Payment();
        payment.setPrice(amount);
        if (Application.isOstad()) {
            // Without specialist_description the phone is set to an empty string and the name is
            // left unset.
            if (user.getSpecialist_description() != null) {
                payment.setPhone(user.getSpecialist_description().getMobile());
                payment.setName(user.getSpecialist_description().getFullName());
            } else payment.setPhone("");
            // The payment type string and the oracle call at the end both depend on isOstad(), so
            // the two must be changed together.
            payment.setPayment_type("SP-Wallet");
        } else {
            payment.setPayment_type("Wallet");
        }
        ResultInterface resultInterface = new ResultInterface() {
            @Override
            public void onBefore() {
                context.closeSoftKey(editText);
                setRefreshing(true);
            }

            @Override
            public void onResult(String response) {
                setRefreshing(false);
                // The parsed object is checked one level at a time, so a missing data or link
                // skips the redirect instead of throwing.
                Transaction transaction = new Gson().fromJson(response, Transaction.class);
                if (transaction != null && transaction.getData() != null && transaction.getData().getLink() != null) {
                    payment.setLink(transaction.getData().getLink());
                    // The payment reaches PaymentActivity through the AppInstance singleton, so it
                    // has to be stored before redirect runs.
                    AppInstance.getInstance().setPayment(payment);
                    context.redirect(PaymentActivity.class);
                }
                // Runs whether or not a link was found, so the host's back action fires even when
                // no payment page opens.
                context.onBackPressed();
            }

            @Override
            public void onError(String error) {
                setRefreshing(false);
                // Passing this callback gives showError a way to trigger onRetry.
                showError(this, error);
            }

            @Override
            public void onConnection() {
                setRefreshing(false);
                showConnection(this);
            }

            @Override
            public void onRetry() {
                // A retry builds a fresh Payment from the same amount, reading user again.
                sendRequest(amount);
            }
        };
        // Both branches receive the same callback, so the busy-state and redirect handling is
        // identical for either charge endpoint.
        if (Application.isOstad()) {
            context.oracle().chargeOstadWallet(resultInterface, payment);
        } else context.oracle().chargeWallet(resultInterface, payment);
    }
}
