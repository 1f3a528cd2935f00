// Stand-in for the time picker (com.bigkoo.pickerview.view), written from this project's callers:
// wheels for the fields the type selects (year, month, day, hour, minute, second); 确定 reports the
// date, kept inside the range.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};
    private final OnTimeSelectListener listener;
    private final Calendar start, end;
    private final WheelView[] wheels = new WheelView[6];
    private final int[] mins = new int[6];
    private Calendar date = Calendar.getInstance();

    public TimePickerView(Context context, String title, OnTimeSelectListener listener, boolean[] type,
                          Calendar date, Calendar start, Calendar end) {
        // No cancel listener is ever passed, so 取消 only closes the dialog; the library's time
        // picker builder accepts a cancel click listener.
        super(context, title, null);
        this.listener = listener;
        this.start = start;
        this.end = end;
        int firstYear = start != null ? start.get(Calendar.YEAR) : 1900;
        int lastYear = end != null ? end.get(Calendar.YEAR) : 2100;
        int[][] ranges = {{firstYear, lastYear}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};
        for (int i = 0; i < 6; i++) {
            if (type != null && i < type.length && !type[i]) continue;
            wheels[i] = new WheelView(context);
            fill(i, ranges[i][0], ranges[i][1]);
            if (i < 2) wheels[i].setOnValueChangedListener((picker, oldVal, newVal) -> fillDays());
            addWheel(wheels[i]);
        }
        setDate(date != null ? date : Calendar.getInstance());
    }

    private void fill(int i, int min, int max) {
        mins[i] = min;
        List<String> items = new ArrayList<>();
        for (int v = min; v <= max; v++) items.add((i > 2 && v < 10 ? "0" : "") + v + LABELS[i]);
        wheels[i].setItems(items);
    }

    /** The day wheel has as many days as the chosen month. */
    private void fillDays() {
        if (wheels[2] != null) fill(2, 1, read().getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public void setDate(Calendar date) {
        this.date = clamp((Calendar) date.clone());
        for (int i = 0; i < 6; i++) {
            if (wheels[i] == null) continue;
            if (i == 2) fillDays();
            int value = this.date.get(FIELDS[i]) + (i == 1 ? 1 : 0);
            wheels[i].setCurrentItem(Math.max(0, Math.min(value - mins[i], wheels[i].getMaxValue())));
        }
    }

    /** The wheels' values; fields without a wheel keep the set date's values. */
    private Calendar read() {
        Calendar c = (Calendar) date.clone();
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            if (wheels[i] == null) continue;
            int value = wheels[i].getCurrentItem() + mins[i];
            if (i == 2) value = Math.min(value, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            c.set(FIELDS[i], i == 1 ? value - 1 : value);
        }
        if (wheels[2] == null) c.set(Calendar.DAY_OF_MONTH, Math.min(date.get(Calendar.DAY_OF_MONTH), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c;
    }

    private Calendar clamp(Calendar c) {
        if (start != null && c.before(start)) return (Calendar) start.clone();
        if (end != null && c.after(end)) return (Calendar) end.clone();
        return c;
    }

    @Override
    protected void onConfirm(View v) {
        date = clamp(read());
        if (listener != null) listener.onTimeSelect(date.getTime(), v);
    }
}
