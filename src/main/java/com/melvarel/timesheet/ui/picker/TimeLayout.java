/*
 * Shows an hour wheel and a minute wheel side by side and writes their values into a calendar.
 * Both wheels share one listener, so a settle on either wheel writes both the hour and the minute
 * into dateTime. When the dialog field is set, that listener also retitles the dialog with
 * set_time and the padded time. setDateTime only moves the wheels; dateTime changes on the next
 * settle.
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

public class TimeLayout extends LinearLayout {

    private HourWheel hourWheel;
    private MinuteWheel minuteWheel;
    private Dialog dialog;
    private GregorianCalendar dateTime;

    public TimeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        float density = getResources().getDisplayMetrics().density;

        hourWheel = new HourWheel(context);
        minuteWheel = new MinuteWheel(context);

        // Each wheel is 62.5 dp wide, scaled by density and truncated to whole pixels; at density
        // 1.5 that is 93 px.
        hourWheel.setLayoutParams(new LinearLayout.LayoutParams(
                (int)(62.5 * density), LayoutParams.WRAP_CONTENT));
        minuteWheel.setLayoutParams(new LinearLayout.LayoutParams(
                (int)(62.5 * density), LayoutParams.WRAP_CONTENT));

        dateTime = new GregorianCalendar();
        dateTime.set(Calendar.HOUR_OF_DAY, 0);
        dateTime.set(Calendar.MINUTE, 0);
        dateTime.set(Calendar.SECOND, 0);
        dateTime.set(Calendar.MILLISECOND, 0);


        WheelView.OnPositionChangedListener listener = new WheelView.OnPositionChangedListener() {
            @Override
            public void onPositionChanged() {
                // The hour and minute are written into the calendar given to setDateTime, so the
                // caller's object changes after each settle, even without a dialog.
                dateTime.set(Calendar.HOUR_OF_DAY, hourWheel.getHour());
                dateTime.set(Calendar.MINUTE, minuteWheel.getMinute());

                if (dialog != null) {
                    dialog.setTitle(getResources().getText(R.string.set_time) + ": "
                            + TimesheetUtils.addAndPadNumber(dateTime.get(Calendar.HOUR_OF_DAY), 0)
                            + ":" + TimesheetUtils.addAndPadNumber(dateTime.get(Calendar.MINUTE), 0));
                }
            }
        };

        hourWheel.setOnPositionChangedListener(listener);
        minuteWheel.setOnPositionChangedListener(listener);

        addView(hourWheel);
        addView(minuteWheel);
    }

    public void setDateTime(GregorianCalendar dateTime) {
        // The positions fall in the first block of each wheel, 0 to 23 and 0 to 59. setPosition
        // calls no listener, so nothing is written or retitled here.
        minuteWheel.setPosition(dateTime.get(Calendar.MINUTE));
        hourWheel.setPosition(dateTime.get(Calendar.HOUR_OF_DAY));
        this.dateTime = dateTime;
    }

    /**
     * Returns the calendar object itself, not a copy; its date and seconds stay as they were when
     * it was given.
     */
    public GregorianCalendar getDateTime() {
        return dateTime;
    }

}
