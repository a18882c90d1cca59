/*
 * Builds a price-entry dialog body in one of two modes chosen at construction: a final invoice
 * amount with a cash-payment checkbox, or a rough proposed amount. The mode flag drives the
 * message text, hint, input type and text watcher, and getPrice reads it again. getType reports
 * cash or credit from the checkbox.
 */
package lorvivan.view.custom;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import lorvivan.activity.DashboardActivity;
import lorvivan.lib.BaseView;
import lorvivan.lib.ui.params.LinearParams;
import lorvivan.lib.ui.text.AppEditText;
import lorvivan.lib.ui.text.AppText;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class RequestDialog extends BaseView<DashboardActivity> {

    private AppEditText editText;
    private boolean isFinish;
    private CheckBox cashBox;

    public RequestDialog(DashboardActivity context, boolean isFinish) {
        super(context);
        // Must be set before layout() runs, since layout, message and inputBox all read it.
        this.isFinish = isFinish;
        addView(layout());
    }

    private View layout() {
        LinearLayout layout = new LinearLayout(context);
        layout.addView(message());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        layout.addView(inputBox());
        // cashBox stays null when not finishing; getType relies on that.
        if (isFinish)
            layout.addView(checkBox());
        return layout;
    }

    private View checkBox() {
        cashBox = new CheckBox(context);
        cashBox.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, margin, margin, margin}));
        cashBox.setText("پرداخت به صورت نقدی است");
        cashBox.setTextColor(Color.BLACK);
        cashBox.setTypeface(context.getTypeface(), Typeface.BOLD);
        cashBox.setTextSize(COMPLEX_UNIT_DIP, 14);
        cashBox.setSingleLine();
        cashBox.setGravity(Gravity.CENTER | Gravity.LEFT);
        return cashBox;
    }

    private View inputBox() {
        editText = new AppEditText(context);
        editText.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, margin, margin, margin}));
        editText.setMaxLines(1);
        editText.setMinimumHeight(toolbar_size);
        editText.setGravity(Gravity.CENTER);
        editText.setTextColor(Color.BLACK);
        editText.setTextSize(COMPLEX_UNIT_DIP, 13);
        if (isFinish) {
            // Digits-only input in finish mode.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            editText.setHint("نوشتن مبلغ تمام شده (تومان)");
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable text) {
                    // Runs filterNumber on each edit before resizing. The size switch keeps the
                    // hint at 13dp and shows a typed amount larger, at 18dp here.
                    editText.filterNumber(text);
                    if (text.length() == 0)
                        editText.setTextSize(COMPLEX_UNIT_DIP, 13);
                    else
                        editText.setTextSize(COMPLEX_UNIT_DIP, 18);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });
        } else {
            editText.setHint("نوشتن مبلغ پیشنهادی (تومان)");
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable text) {
                    // Proposal mode has no number filter and no numeric input type; typed text is
                    // shown at 16dp.
                    if (text.length() == 0)
                        editText.setTextSize(COMPLEX_UNIT_DIP, 13);
                    else
                        editText.setTextSize(COMPLEX_UNIT_DIP, 16);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });
        }
        return editText;
    }

    private View message() {
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, margin, margin, margin}));
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(100);
        if (isFinish)
            text.setText("لطفا مبلغ تمام شده کار خود را برای سفارش دهنده مشخص نمایید و سپس 'ارسال فاکتور' را بزنید.");
        else
            text.setText("لطفا مبلغ پیشنهادی خود را به صورت حدودی برای سفارش دهنده مشخص نمایید و سپس 'ارسال درخواست' را بزنید.");
        return text;
    }

    public String getPrice() {
        // Empty input gives null. In finish mode the text goes through translate and is turned
        // back into a string; otherwise the raw text is returned.
        if (!TextUtils.isEmpty(editText.getText()))
            return isFinish ? String.valueOf(editText.translate(editText.getText())) : editText.getText().toString();
        return null;
    }

    public String getType() {
        // In proposal mode cashBox is never created, so the result is always "credit".
        if (cashBox != null && cashBox.isChecked())
            return "cash";
        return "credit";
    }
}
