/*
 * Builds an order-cancellation form with two stacked panels: a list of eight fixed reasons, each
 * with a checkbox, and a hidden free-text panel. Construction fills checkMap and reasonMap under
 * the same ids 0..7, and getReason reads them back. setCustom hides the reason list and shows the
 * text panel. getReason prefers typed text and otherwise joins the labels of the checked reasons.
 */
package lorvivan.view.custom;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.HashMap;

import lorvivan.activity.OrderActivity;
import lorvivan.lib.BaseView;
import lorvivan.lib.ui.params.LinearParams;
import lorvivan.lib.ui.text.AppEditText;
import lorvivan.lib.ui.text.AppText;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class CancelDialog extends BaseView<OrderActivity> {

    private LinearLayout customBox;
    private LinearLayout reasonBox;
    /**
     * Both maps are keyed by reason index 0..7, filled by checkBox and hint for the same id, so
     * each checkbox lines up with its label.
     */
    private HashMap<Integer, CheckBox> checkMap = new HashMap<>();
    private HashMap<Integer, String> reasonMap = new HashMap<>();
    private AppEditText editText;

    public CancelDialog(OrderActivity context) {
        super(context);
        addView(layout());
        addView(custom());
    }

    private View custom() {
        customBox = new LinearLayout(context);
        // message() builds a new view on each call, so this panel and the reason list each get
        // their own copy; one view cannot be added to two parents.
        customBox.addView(message());
        customBox.setOrientation(LinearLayout.VERTICAL);
        customBox.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        customBox.addView(inputBox());
        // Stays hidden until setCustom is called.
        customBox.setVisibility(GONE);
        return customBox;
    }

    private View inputBox() {
        editText = new AppEditText(context);
        editText.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, margin, margin, margin}));
        editText.setMaxLines(10);
        editText.setMinimumHeight(toolbar_size);
        editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        editText.setTextColor(Color.BLACK);
        editText.setTextSize(COMPLEX_UNIT_DIP, 13);
        editText.setHint("نوشتن دلیل لغو");
        return editText;
    }

    private View layout() {
        reasonBox = new LinearLayout(context);
        reasonBox.setOrientation(LinearLayout.VERTICAL);
        reasonBox.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT));
        reasonBox.addView(message());
        reasonBox.addView(line());
        // Eight rows, ids 0..7, matching the eight cases in hint; each row is followed by a
        // divider.
        for (int i = 0; i < 8; i++) {
            reasonBox.addView(reason(i));
            reasonBox.addView(line());
        }
        return reasonBox;
    }

    private View reason(int id) {
        final CheckBox checkBox = (CheckBox) checkBox(id);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{medium, 0, medium, 0}));
        box.addView(hint(id));
        box.addView(checkBox);
        // Clicking the row's label or empty space flips the checkbox too; the checkbox still
        // toggles itself when tapped directly.
        box.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });
        return box;
    }

    private View checkBox(int id) {
        CheckBox box = new CheckBox(context);
        box.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{medium, medium, 0, medium}, Gravity.CENTER_VERTICAL));
        checkMap.put(id, box);
        return box;
    }

    private View hint(int id) {
        AppText text = new AppText(context);
        // Zero width with weight 1 lets the label take all the width the checkbox leaves, wrapping
        // up to five lines.
        text.setLayoutParams(LinearParams.get(0, WRAP_CONTENT, 1f, new int[]{margin, medium, small, medium}, Gravity.CENTER_VERTICAL));
        text.setTextColor(Color.DKGRAY);
        text.setMaxLines(5);
        text.setTextSize(COMPLEX_UNIT_DIP, 12);
        text.setGravity(Gravity.RIGHT);
        switch (id) {
            case 0:
                text.setText("سفارشم تستی بود");
                break;
            case 1:
                text.setText("برنامه زمانی ام تغییر کرد");
                break;
            case 2:
                text.setText("مشکل برطرف شد");
                break;
            case 3:
                text.setText("آدرس اشتباه انتخاب شده بود");
                break;
            case 4:
                text.setText("عدم توافق بر روی قیمت نهایی با کاردان");
                break;
            case 5:
                text.setText("کاردان در زمان مقرر حاضر نشد");
                break;
            case 6:
                text.setText("کار را خارج از کاروما انجام دادم");
                break;
            case 7:
                text.setText("دلایل دیگر");
                break;
        }
        // Stores the exact displayed label so getReason returns the same text the user saw.
        reasonMap.put(id, text.getText().toString());
        return text;
    }

    private View line() {
        View view = new View(context);
        // line is a thickness taken from the base view; the divider spans the full width.
        view.setLayoutParams(LinearParams.get(MATCH_PARENT, line));
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }

    private View message() {
        AppText text = new AppText(context);
        text.setLayoutParams(LinearParams.get(MATCH_PARENT, WRAP_CONTENT, new int[]{margin, margin, margin, margin}));
        text.setTextColor(Color.BLACK);
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(100);
        text.setText("دلیل خود را برای لغو سفارش مشخص کنید، سپس 'لفو سفارش' را بزنید.");
        return text;
    }

    public String getReason() {
        // Typed text wins even if boxes are checked, and it is returned as is.
        if (!TextUtils.isEmpty(editText.getText()))
            return editText.getText().toString();
        // Each checked label is preceded by a newline, so two checked boxes give a newline, one
        // label, a newline and the other label, with a leading newline; with none checked the
        // result is an empty string.
        StringBuilder builder = new StringBuilder();
        for (int i : checkMap.keySet()) {
            if (checkMap.get(i).isChecked()) {
                builder.append("\n");
                builder.append(reasonMap.get(i));
            }
        }
        return builder.toString();
    }

    public void setCustom() {
        // Nothing in this class switches back to the reason list.
        reasonBox.setVisibility(GONE);
        customBox.setVisibility(VISIBLE);
    }
}
