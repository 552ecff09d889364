/*
 * Gives a WheelView the hour labels for 0 to 23, repeated five times over 120 positions; getHour
 * folds any position back to an hour of the day.
 */
package com.melvarel.timesheet.ui.picker;

import android.content.Context;

import com.melvarel.timesheet.TimesheetUtils;

public class HourWheel extends WheelView {

    private static int cycles = 5;
    private static int hoursCount = cycles * 24;
    private String labels[] = new String[hoursCount];

    public HourWheel(Context context) {
        super(context, false, 25, 35);

        // fills one block of 24 hour labels per cycle
        int i = 0;
        int hour = 0;
        // Each pass leaves hour at a multiple of 24, whose remainder by 23 counts the passes: 24
        // gives 1, 48 gives 2, and 120 gives 5, which ends the loop after five blocks.
        while (hour % 23 < cycles) {
            for (hour = (i + 1) * 24 - 24; hour < (i + 1) * 24; hour++) {
                labels[hour] = TimesheetUtils.addAndPadNumber(hour - (i * 24), 0);
            }
            i++;
        }
    }

    @Override
    protected String getLabel(int index) {
        if (index < 0 || index > hoursCount - 1) {
            return null;
        }
        else {
            return labels[index];
        }

    }

        @Override
	protected int getMin() {
	    return 0;
	}

    public int getHour() {
        // Position 30, in the second block, gives hour 6.
        return getPosition() % 24;
    }

	@Override
	protected int getMax() {
            return hoursCount - 1;
	}
}
