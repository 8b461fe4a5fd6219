// Stand-in for the liuwan datepicker demo module (not served): a dialog of NumberPickers to pick a date and time.
package com.liuwan.demo.datepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Year, month and day pickers, plus hour and minute with setCanShowPreciseTime(true), kept within
 * [beginTime, endTime] ("yyyy-MM-dd HH:mm"). "确定" calls onTimeSelected with the picked time and
 * closes; "取消" or back only closes. With scrollLoop the pickers wrap. The dialog does not open
 * when a time does not parse or begin is after end.
 */
public class CustomDatePicker {

    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    private final Context context;
    private final Callback callback;
    private final long begin, end;
    private boolean cancelable = true, preciseTime, scrollLoop = true, showAnim = true;
    private final Calendar selected = Calendar.getInstance();
    private NumberPicker[] pickers;

    public CustomDatePicker(Context context, Callback callback, String beginTime, String endTime) {
        this.context = context;
        this.callback = callback;
        begin = DateFormatUtils.str2Long(beginTime, true);
        end = DateFormatUtils.str2Long(endTime, true);
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        preciseTime = canShowPreciseTime;
    }

    public void setScrollLoop(boolean canLoop) {
        scrollLoop = canLoop;
    }

    /** Kept; the pickers scroll with their own animation. */
    public void setCanShowAnim(boolean canShowAnim) {
        showAnim = canShowAnim;
    }

    public void show(String dateStr) {
        show(DateFormatUtils.str2Long(dateStr, preciseTime));
    }

    public void show(long timestamp) {
        if (begin == 0 || end == 0 || timestamp == 0 || begin > end) return;
        long lo = begin, hi = end;
        if (!preciseTime) { // whole days: both ends and the time at 00:00
            lo = DateFormatUtils.str2Long(DateFormatUtils.long2Str(begin, false), false);
            hi = DateFormatUtils.str2Long(DateFormatUtils.long2Str(end, false), false);
            timestamp = DateFormatUtils.str2Long(DateFormatUtils.long2Str(timestamp, false), false);
        }
        selected.setTimeInMillis(Math.max(lo, Math.min(hi, timestamp)));
        final long min = lo, max = hi;

        LinearLayout row = new LinearLayout(context);
        row.setPadding(16, 16, 16, 16);
        pickers = new NumberPicker[preciseTime ? 5 : 3];
        for (int i = 0; i < pickers.length; i++) {
            NumberPicker p = new NumberPicker(context);
            p.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return String.format(Locale.CHINA, "%02d", value);
                }
            });
            p.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    c.set(pickers[0].getValue(), pickers[1].getValue() - 1, 1,
                            preciseTime ? pickers[3].getValue() : 0, preciseTime ? pickers[4].getValue() : 0);
                    c.set(Calendar.DAY_OF_MONTH, Math.min(pickers[2].getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    selected.setTimeInMillis(Math.max(min, Math.min(max, c.getTimeInMillis())));
                    refresh(min, max);
                }
            });
            row.addView(p, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            pickers[i] = p;
        }
        refresh(min, max);

        new AlertDialog.Builder(context)
                .setView(row)
                .setCancelable(cancelable)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onTimeSelected(selected.getTimeInMillis());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Sets each picker's range from the fields above it, then its value from the selection. */
    private void refresh(long min, long max) {
        Calendar b = Calendar.getInstance(), e = Calendar.getInstance();
        b.setTimeInMillis(min);
        e.setTimeInMillis(max);
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
        boolean atBegin = true, atEnd = true;
        for (int i = 0; i < pickers.length; i++) {
            int f = fields[i], shift = f == Calendar.MONTH ? 1 : 0;
            int lo = atBegin ? b.get(f) : selected.getActualMinimum(f);
            int hi = atEnd ? e.get(f) : selected.getActualMaximum(f);
            int value = selected.get(f);
            pickers[i].setMinValue(lo + shift);
            pickers[i].setMaxValue(hi + shift);
            pickers[i].setValue(value + shift);
            pickers[i].setWrapSelectorWheel(scrollLoop);
            atBegin = atBegin && value == b.get(f);
            atEnd = atEnd && value == e.get(f);
        }
    }
}
