package com.melvarel.android.picker;

import android.content.Context;
import android.util.AttributeSet;

import com.melvarel.timesheet.ui.picker.TimeLayout;

/**
 * The time picker view that TimePickerDialog shows and hands to its listener: a TimeLayout with
 * its hour and minute wheels.
 */
public class CustomTimePicker extends TimeLayout {

    public CustomTimePicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
