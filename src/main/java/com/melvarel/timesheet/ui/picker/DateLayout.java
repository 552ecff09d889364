/*
 * Holds a single DayWheel and reports the chosen day. Each time the wheel settles, the dialog
 * field, when set, is retitled with the set_date text and the day formatted by formatWeekHeader.
 * The day always comes from the wheel, not from the stored dateTime.
 */
package com.melvarel.timesheet.ui.picker;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melvarel.timesheet.R;
import com.melvarel.timesheet.TimesheetUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DateLayout extends LinearLayout {

    private DayWheel dayWheel;
    private Dialog dialog;
    private GregorianCalendar dateTime;

    public DateLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        float density = getResources().getDisplayMetrics().density;

        dayWheel = new DayWheel(context);
        // The wheel is a fixed 140 dp wide, scaled by density; at density 2 it is 280 px.
        dayWheel.setLayoutParams(new LinearLayout.LayoutParams(
                (int)(140 * density), LayoutParams.WRAP_CONTENT));

        // Starts at midnight today; only setDateTime replaces it, and getDateTime never reads it.
        dateTime = new GregorianCalendar();
        dateTime.set(Calendar.HOUR_OF_DAY, 0);
        dateTime.set(Calendar.MINUTE, 0);
        dateTime.set(Calendar.SECOND, 0);
        dateTime.set(Calendar.MILLISECOND, 0);

        dayWheel.setOnPositionChangedListener(new WheelView.OnPositionChangedListener() {
            @Override
            public void onPositionChanged() {
                GregorianCalendar date = dayWheel.getDate();
                if (dialog != null) {
                    dialog.setTitle(getResources().getText(R.string.set_date) + ": "
                            + TimesheetUtils.formatWeekHeader(date, getContext()));
                }
            }
        });

        addView(dayWheel);
    }

    public void setDateTime(GregorianCalendar dateTime) {
        dayWheel.setDate(dateTime);
        this.dateTime = dateTime;
    }

    /**
     * Returns the day the wheel shows, settled or not; the time of day given to setDateTime is
     * not kept.
     */
    public GregorianCalendar getDateTime() {
        return dayWheel.getDate();
    }
}
