package com.melvarel.android.picker;

import android.content.Context;
import android.util.AttributeSet;

import com.melvarel.timesheet.ui.picker.DateLayout;

/**
 * The date picker view that PickerDialog shows and hands to its listener: a DateLayout with its
 * day wheel.
 */
public class CustomDatePicker extends DateLayout {

    public CustomDatePicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
