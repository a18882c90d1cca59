/*
 * Builds the payment confirmation screen for the current order. It shows a toolbar, a detail list
 * with service name, price and discount, a voucher entry card, a dimmed read-only card telling
 * whether the wallet covers the amount, and a bottom confirm bar. A code typed into the field is
 * sent through context.oracle().checkVoucher. A valid reply is stored in the voucher field and
 * switches the screen to the APPROVED state, which fills the discount row and locks the field.
 * Every state change ends in recheckUser, which recomputes the amount due against the user's
 * wallet. The confirm bar passes the approved voucher's name, or null, to approvePayment and
 * ignores taps while a check is running.
 */
package lorvivan.view;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import lorvivan.R;
import lorvivan.activity.FactorActivity;
import lorvivan.lib.BaseView;
import lorvivan.lib.oracle.interfaces.ResultInterface;
import lorvivan.lib.ui.AppToolbar;
import lorvivan.lib.ui.params.FrameParams;
import lorvivan.lib.ui.params.LinearParams;
import lorvivan.lib.ui.params.RelativeParams;
import lorvivan.lib.ui.text.AppEditText;
import lorvivan.lib.ui.text.AppText;
import lorvivan.model.Voucher;

/**
 * View bound to FactorActivity. The fab, editText and discountText fields are filled while the
 * layout is built and are later driven by setVoucherState.
 */
public class FactorView extends BaseView<FactorActivity>
{
    /**
     * Mini button beside the code field. setVoucherState swaps its icon, tint and click action.
     */
    private FloatingActionButton fab;
    private AppEditText editText;
    /**
     * Value text of the discount row, captured by factorItemText when setter is true.
     * setVoucherState writes the formatted voucher price here, and the remove action writes the
     * zero amount back.
     */
    private AppText discountText;

    /**
     * The order of calls matters. list() creates voucherHint and compatCheckBox, which recheckUser
     * writes to, and it creates the fab and editText that setVoucherState configures, so both
     * calls must come after the addView calls.
     */
    public FactorView(FactorActivity context)
    {
        super(context);
        setBackgroundResource(R.color.lite);
        addView(toolbar());
        addView(function());
        addView(list());
        recheckUser();
        setVoucherState(VoucherState.BASE);
    }

    private View list()
    {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Stretches between the toolbar id set in toolbar() and the bottom bar id set in
        // function(). Changing either id means changing these rules too.
        linearLayout.setLayoutParams(RelativeParams.get(RelativeParams.MATCH_PARENT, RelativeParams.MATCH_PARENT, new int[]{0, 0, 0, 0}, new long[]{RelativeLayout.BELOW, 99666201L, RelativeLayout.ABOVE, 99666203L}));

        linearLayout.addView(spaceV(2f));
        linearLayout.addView(detail());
        linearLayout.addView(spaceV(2f));
        // The true card holds the voucher input and the false card holds the read-only
        // payment-method indicator.
        linearLayout.addView(container(true));
        linearLayout.addView(container(false));
        linearLayout.addView(spaceV(4f));
        return linearLayout;
    }

    private View detail()
    {
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(LinearParams.get(LinearParams.MATCH_PARENT, LinearParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        // Rows are read from context.order once, at construction. The discount row starts at zero
        // and is the only row built with setter true.
        layout.addView(factorItem("نوع سرویس", context.order.getSub_category_name(), false));
        layout.addView(horizontalLine());
        layout.addView(factorItem("قیمت تعیین شده", context.formatPrice(context.order.getPrice().doubleValue()) + " تومان", false));
        layout.addView(horizontalLine());
        layout.addView(factorItem("مبلغ تخفیف", "0 تومان", true));
        layout.addView(horizontalLine());
        return layout;
    }

    private View factorItem(String title, String value, boolean setter)
    {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // The value is added before the title, so in a left-to-right layout the title sits on the
        // right, next to the right-aligned text.
        layout.setLayoutParams(LinearParams.get(LinearParams.MATCH_PARENT, LinearParams.WRAP_CONTENT, new int[]{0, medium, 0, medium}));
        layout.addView(factorItemText(value, false, setter));
        layout.addView(factorItemText(title, true, setter));
        return layout;
    }

    private View factorItemText(String text, boolean isTitle, boolean setter)
    {
        AppText textView = new AppText(context);
        // Each text is half of dimen[0] wide, which makes every row two equal columns. Text longer
        // than two lines is cut by setMaxLines.
        textView.setLayoutParams(LinearParams.get((int) (dimen[0] / 2), LinearParams.WRAP_CONTENT, new int[]{0, 0, 0, 0}));
        textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        textView.setMaxLines(2);
        textView.setText(text);
        if (isTitle)
        {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            textView.setTextColor(Color.GRAY);
            textView.setPadding(0, 0, big, 0);
        } else
        {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            textView.setTextColor(Color.BLACK);
            textView.bold();
            textView.setPadding(margin, 0, 0, 0);
            // Only the value text of a setter row is kept. The title of that row also receives
            // setter but never reaches this branch. If several rows used setter, the last one
            // built would win.
            if (setter)
                discountText = textView;
        }
        return textView;
    }

    private View horizontalLine()
    {
        View lineView = new View(context);
        lineView.setLayoutParams(LinearParams.get(LinearParams.MATCH_PARENT, line, new int[]{big, 0, big, 0}));
        lineView.setBackgroundColor(Color.LTGRAY);
        return lineView;
    }

    private View container(boolean state)
    {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(LinearParams.get(LinearParams.MATCH_PARENT, LinearParams.WRAP_CONTENT));
        CardView cardView = new CardView(context);
        cardView.setCardBackgroundColor(Color.WHITE);
        cardView.setCardElevation(tiny);
        cardView.setRadius(medium);
        cardView.setLayoutParams(FrameParams.get(FrameParams.MATCH_PARENT, FrameParams.WRAP_CONTENT, new int[]{margin, margin, margin, margin}, Gravity.CENTER));
        cardView.addView(voucherBox(state));
        frameLayout.addView(cardView);
        // Half alpha marks the payment-method card as informational. Its checkbox is also disabled
        // in checkBox().
        if(!state) frameLayout.setAlpha(0.5f);
        return frameLayout;

    }

    private View voucherBox(boolean state)
    {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // The input card gets the fixed toolbar_size height, while the indicator card wraps its
        // content.
        layout.setLayoutParams(FrameParams.get(FrameParams.MATCH_PARENT, state ? toolbar_size : LinearParams.WRAP_CONTENT));
        if (state)
        {
            layout.addView(fab());
            layout.addView(input());
            layout.addView(line());
            layout.addView(hint(state));
        } else
        {
            layout.addView(hint(state));
            layout.addView(checkBox());
        }
        return layout;
    }

    private View fab()
    {
        fab = new FloatingActionButton(context);
        fab.setLayoutParams(LinearParams.get(LinearParams.WRAP_CONTENT, LinearParams.WRAP_CONTENT, new int[]{0, 0, 0, 0}, Gravity.CENTER_VERTICAL));
        fab.setSize(FloatingActionButton.SIZE_MINI);
        fab.setRippleColor(Color.WHITE);
        fab.setCompatElevation(tiny);
        fab.setScaleX(0.7f);
        fab.setScaleY(0.7f);
        return fab;
    }

    private CheckBox compatCheckBox;

    private View checkBox()
    {
        compatCheckBox = new CheckBox(context);
        compatCheckBox.setLayoutParams(LinearParams.get(LinearParams.WRAP_CONTENT, LinearParams.WRAP_CONTENT, new int[]{medium, medium, big, medium}, Gravity.CENTER_VERTICAL));
        // Disabled so the user cannot toggle it; its checked state is set only by recheckUser.
        compatCheckBox.setEnabled(false);
        return compatCheckBox;
    }

    private View line()
    {
        View lineView = new View(context);
        lineView.setLayoutParams(LinearParams.get(line, LinearParams.MATCH_PARENT));
        lineView.setBackgroundColor(Color.LTGRAY);
        return lineView;
    }

    /**
     * Indicator text. recheckUser sets it to one of two messages, depending on whether the wallet
     * covers the amount.
     */
    private AppText voucherHint;

    private View hint(boolean state)
    {
        AppText textView = new AppText(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        if (state)
        {
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(LinearParams.get(LinearParams.WRAP_CONTENT, LinearParams.MATCH_PARENT));
            textView.setTextColor(parseColor(R.color.colorPrimary));
            textView.setText("     کد تخفیف دارم     ");
            textView.bold();
        } else
        {
            textView.setGravity(Gravity.RIGHT | Gravity.CENTER);
            // Zero width with weight 1 lets the hint fill the space to the left of the checkbox.
            textView.setLayoutParams(LinearParams.get(0, LinearParams.MATCH_PARENT, 1f));
            textView.setTextColor(Color.BLACK);
            voucherHint = textView;
        }
        textView.setMaxLines(1);
        return textView;
    }

    private View input()
    {
        editText = new AppEditText(context);
        // Zero width with weight 1 gives the field all the width not used by the fab, divider and
        // hint.
        editText.setLayoutParams(LinearParams.get(0, LinearParams.MATCH_PARENT, 1f, new int[]{0, 0, 0, 0}));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        editText.setSingleLine();
        editText.setGravity(Gravity.RIGHT | Gravity.CENTER);
        editText.setTextColor(Color.BLACK);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setHintTextColor(Color.GRAY);
        // Input is capped at 20 characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // An empty field keeps the 12dip hint size and the activity's normal typeface. Any
                // text switches it to 15dip bold, so the look flips each time the field goes from
                // empty to non-empty or back.
                editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, s.length() == 0 ? 12 : 15);
                if (s.length() == 0)
                {
                    editText.setTypeface(context.getTypeface());
                } else
                {
                    editText.bold();
                }
            }
        });
        editText.setHint("وارد کردن کد تخفیف");
        editText.setPadding(medium, 0, medium, 0);
        return editText;
    }

    private FrameLayout layout;

    private View function()
    {
        layout = new FrameLayout(context);
        // list() is laid out above this id.
        layout.setId(99666203);
        layout.setLayoutParams(RelativeParams.get(RelativeParams.MATCH_PARENT, toolbar_size, new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
        // Elevation is applied only when isMaterial is set.
        if (isMaterial) layout.setElevation(medium);

        layout.setBackgroundColor(parseColor(R.color.colorPrimary));
        AppText textView = new AppText(context);
        textView.setLayoutParams(FrameParams.get(FrameParams.MATCH_PARENT, FrameParams.MATCH_PARENT));
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        textView.bold();
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(selectableBackground());
        textView.setText("تایید و انتقال به صفحه پرداخت");
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Alpha doubles as a busy flag. setRefreshing(true) lowers it to 0.5 during a
                // voucher check, so taps are ignored until setRefreshing(false) restores 1. The
                // voucher name is sent only when an approved voucher with a name exists; otherwise
                // null is sent.
                if (layout.getAlpha() == 1F)
                    context.approvePayment(voucher != null && voucher.getVoucher_name() != null ? voucher.getVoucher_name() : null);
            }
        });
        layout.addView(textView);
        return layout;
    }

    private View toolbar()
    {
        AppToolbar toolbar = new AppToolbar(context);
        toolbar.setId(99666201);
        toolbar.setBackgroundColor(Color.WHITE);
        toolbar.setLayoutParams(RelativeParams.get(RelativeParams.MATCH_PARENT, toolbar_size));
        toolbar.setBackButton(Gravity.LEFT);
        toolbar.setText("تایید پرداخت", Gravity.CENTER);
        toolbar.setBackgroundColor(parseColor(R.color.colorAccent));
        return toolbar;
    }

    @Override
    public void setRefreshing(boolean value)
    {
        super.setRefreshing(value);
        // Keeps the bottom bar's alpha in step with the refresh state, which the click check in
        // function() reads.
        layout.setAlpha(value ? 0.5f : 1);
    }


    /**
     * The two states of the voucher card, applied by setVoucherState.
     */
    public enum VoucherState
    {
        BASE, APPROVED
    }

    /**
     * Rebinds the fab and field for the given state. In BASE, a tap with text hides the keyboard
     * and starts checkVoucher, and a tap on an empty field shows an error instead. In APPROVED,
     * the field is disabled and greyed, the discount row is filled from voucher, and the fab
     * clears the voucher.
     */
    private void setVoucherState(VoucherState state)
    {
        if (state == VoucherState.BASE)
        {
            fab.setSupportBackgroundTintList(ColorStateList.valueOf(parseColor(R.color.colorAccent)));
            fab.setImageResource(R.drawable.ic_check_white);
            fab.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (editText.length() > 0)
                    {
                        context.closeSoftKey(editText);
                        checkVoucher();
                    } else
                    {
                        editText.setError("کد تخفیف معتبر نیست");
                    }
                }
            });
            editText.enable();
            // Clearing the text also fires the watcher in input(), which restores the small hint
            // styling.
            editText.setText("");
            editText.setTextColor(Color.BLACK);

        } else if (state == VoucherState.APPROVED)
        {
            fab.setSupportBackgroundTintList(ColorStateList.valueOf(parseColor(R.color.secondary_red)));
            fab.setImageResource(R.drawable.ic_remove);
            fab.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The voucher is dropped before returning to BASE, so recheckUser and the
                    // confirm bar both work without the discount.
                    voucher = null;
                    discountText.setText("0 تومان");
                    setVoucherState(VoucherState.BASE);
                }
            });
            editText.disable();
            editText.setTextColor(Color.GRAY);

            // If voucher is null, the discount row shows zero instead of reading a price.
            if (voucher != null)
                discountText.setText(context.formatPrice(voucher.getVoucher_price().doubleValue()) + " تومان");
            else discountText.setText("0 تومان");
        }
        // Recomputed after every change so the indicator reflects the discount just added or
        // removed.
        recheckUser();
    }

    private Voucher voucher;

    /**
     * Sends the field's current text as a voucher request. onRetry calls this method again, so a
     * retry resends whatever the field holds at that moment.
     */
    private void checkVoucher()
    {
        // This local request object shadows the voucher field. The field is reached through
        // FactorView.this below.
        Voucher voucher = new Voucher();
        voucher.setVoucher(editText.getText().toString());
        context.oracle().checkVoucher(new ResultInterface()
        {
            @Override
            public void onBefore()
            {
                setRefreshing(true);
            }

            @Override
            public void onResult(String result)
            {
                setRefreshing(false);
                Voucher voucher = new Gson().fromJson(result, Voucher.class);
                // A null parse result or a reply without data counts as an invalid code. It goes
                // through onError, which shows the message and clears the busy state.
                if (voucher == null || voucher.getData() == null)
                {
                    onError("کد وارد شده معتبر نیست");
                } else
                {
                    // The data part of the reply becomes the approved voucher, not the wrapper
                    // object.
                    FactorView.this.voucher = voucher.getData();
                    setVoucherState(VoucherState.APPROVED);
                }
            }

            @Override
            public void onError(String error)
            {
                showError(this, error);
                // Re-enables the confirm bar after the error is shown; the connection branch below
                // does the same.
                setRefreshing(false);
            }

            @Override
            public void onConnection()
            {
                showConnection(this);
                setRefreshing(false);
            }

            @Override
            public void onRetry()
            {
                checkVoucher();
            }
        }, voucher);
    }

    /**
     * Chooses the payment method. The amount is the order price, minus the voucher price when an
     * approved voucher has a positive price. Example: a price of 50000 and a voucher of 10000 give
     * 40000. A wallet of 40000 or more sets the wallet message and checks the box, while 39999
     * sets the gateway message and clears it. It reads voucherHint and compatCheckBox, so it must
     * not run before list() has built them.
     */
    @Override
    public void recheckUser()
    {
        super.recheckUser();
        double amount = context.order.getPrice();
        if (voucher != null && voucher.getVoucher_price().doubleValue() > 0)
            amount -= voucher.getVoucher_price().doubleValue();
        if (context.user.getWallet() >= amount)
        {
            voucherHint.setText("پرداخت از اعتبار انجام خواهد شد");
            compatCheckBox.setChecked(true);
        } else
        {
            voucherHint.setText("پرداخت از درگاه بانکی");
            compatCheckBox.setChecked(false);
        }
    }
}
