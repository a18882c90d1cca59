package lorvivan.lib.ui.date;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import lorvivan.lib.BaseActivity;
import lorvivan.lib.BaseApplication;
import lorvivan.lib.Lang;
import lorvivan.lib.activity.ViewManager;
import lorvivan.lib.ui.dialog.AppAlertDialog;
import lorvivan.lib.ui.dialog.DialogCompiler;
import lorvivan.lib.ui.params.LinearParams;
import lorvivan.lib.util.CalendarHelper;
import lorvivan.lib.util.PersianCalendar;

/**
 * Persian date picker dialog: year, month and day wheels, starting on today
 */
public class AppDatePicker {

    /**
     * Years offered before (and, when the future is allowed, after) the current one
     */
    private static final int YEARS = 100;

    private final ViewManager context;
    private Dialog dialog;
    private NumberPicker year, month, day;
    private int[] today;
    private boolean isPast;

    public AppDatePicker(ViewManager context) {
        this.context = context;
    }

    /**
     * @param callBack receives the day once the set button is pressed
     * @param title    title of the dialog
     * @param isPast   only today and the days before can be picked
     */
    public void show(final DateCallBack callBack, String title, boolean isPast) {
        this.isPast = isPast;
        CalendarHelper now = new CalendarHelper(System.currentTimeMillis());
        today = new int[]{now.getYear(), now.getMonth(), now.getDay()};

        AppAlertDialog picker = new AppAlertDialog(context);
        picker.setTitle(title);
        picker.setView(wheels());
        picker.setPositiveButton(Lang.DIALOG_SET.toString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                int[] persian = {year.getValue(), month.getValue(), day.getValue()};
                BaseApplication.Language language = BaseApplication.getLanguage();
                int[] dates = language == BaseApplication.Language.FA ? persian
                        : CalendarHelper.toGregorian(persian[0], persian[1], persian[2]);
                callBack.onResult(dates, persian, language);
            }
        });
        picker.setNeutralButton(Lang.DIALOG_DISCARD.toString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog = picker;
        DialogCompiler.show(picker, (BaseActivity) context);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    private View wheels() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        // Read right to left: day, month, year.
        layout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        layout.setPadding(context.margin, context.margin, context.margin, context.margin);

        day = wheel();
        month = wheel();
        year = wheel();
        year.setMinValue(today[0] - YEARS);
        year.setMaxValue(isPast ? today[0] : today[0] + YEARS);
        year.setValue(today[0]);
        month.setMinValue(1);
        month.setMaxValue(12);
        month.setDisplayedValues(months());
        month.setValue(today[1]);
        day.setMinValue(1);
        day.setMaxValue(31);
        day.setValue(today[2]);
        limit();

        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                limit();
            }
        };
        year.setOnValueChangedListener(listener);
        month.setOnValueChangedListener(listener);

        layout.addView(day);
        layout.addView(month);
        layout.addView(year);
        return layout;
    }

    private NumberPicker wheel() {
        NumberPicker picker = new NumberPicker(context);
        picker.setLayoutParams(LinearParams.get(0, LinearParams.WRAP_CONTENT, 1f, new int[]{context.small, 0, context.small, 0}));
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        return picker;
    }

    /**
     * Fit the month and day wheels to the chosen year and month: the month length, and today as
     * the last day when only the past is allowed
     */
    private void limit() {
        boolean thisYear = isPast && year.getValue() == today[0];
        month.setMaxValue(thisYear ? today[1] : 12);
        boolean thisMonth = thisYear && month.getValue() == today[1];
        int length = CalendarHelper.monthLength(year.getValue(), month.getValue());
        day.setMaxValue(thisMonth ? Math.min(today[2], length) : length);
    }

    private static String[] months() {
        String[] months = new String[12];
        for (int i = 0; i < 12; i++) months[i] = PersianCalendar.getMonthString(i + 1);
        return months;
    }
}
