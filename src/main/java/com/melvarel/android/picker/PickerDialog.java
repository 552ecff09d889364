/*
 * Wraps a CustomDatePicker in an AlertDialog whose constructor sets the wheels to the given day
 * and adds OK and cancel buttons. Only OK is wired to onClick, which reads the date back off the
 * picker and passes it to the listener. Cancel has no listener, so it just closes the dialog.
 */
package com.melvarel.android.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.melvarel.timesheet.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Date dialog showing a CustomDatePicker set to the given day; OK hands the day on the wheel to
 * the listener, cancel hands nothing. The month is zero-based, as in Calendar.
 */
public class PickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final CustomDatePicker datePicker;
    private final OnDateSetListener listener;

    public PickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context);
        this.listener = listener;
        datePicker = new CustomDatePicker(context, null);
        // GregorianCalendar takes a zero-based month, so monthOfYear 2 sets March.
        datePicker.setDateTime(new GregorianCalendar(year, monthOfYear, dayOfMonth));
        setTitle(R.string.set_date);
        setView(datePicker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
        // The cast picks the listener overload of setButton, since a bare null would also match
        // the one that takes a Message.
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (OnClickListener) null);
    }

    public CustomDatePicker getDatePicker() {
        return datePicker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With a null listener OK just closes the dialog.
        if (which == BUTTON_POSITIVE && listener != null) {
            GregorianCalendar date = datePicker.getDateTime();
            // The month stays zero-based, as Calendar.MONTH returns it.
            listener.onDateSet(datePicker, date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                    date.get(Calendar.DAY_OF_MONTH));
        }
    }

    public interface OnDateSetListener {
        void onDateSet(CustomDatePicker view, int year, int monthOfYear, int dayOfMonth);
    }
}
