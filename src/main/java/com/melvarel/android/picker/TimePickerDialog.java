package com.melvarel.android.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.melvarel.timesheet.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Time dialog showing a CustomTimePicker set to the given hour and minute; OK hands the wheels'
 * values to the listener, cancel hands nothing. The hour wheel always shows 0 to 23, so is24 has
 * no effect.
 */
public class TimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final CustomTimePicker timePicker;
    private final OnTimeSetListener listener;

    public TimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24) {
        super(context);
        this.listener = listener;
        timePicker = new CustomTimePicker(context, null);
        GregorianCalendar time = new GregorianCalendar();
        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
        time.set(Calendar.MINUTE, minute);
        timePicker.setDateTime(time);
        setTitle(R.string.set_time);
        setView(timePicker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
    }

    public CustomTimePicker getTimePicker() {
        return timePicker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && listener != null) {
            GregorianCalendar time = timePicker.getDateTime();
            listener.onTimeSet(timePicker, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        }
    }

    public interface OnTimeSetListener {
        void onTimeSet(CustomTimePicker view, int hourOfDay, int minute);
    }
}
