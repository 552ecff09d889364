/*
 * Gives a WheelView the minute labels for 0 to 59, repeated five times over 300 positions;
 * getMinute folds any position back to a minute of the hour.
 */
package com.melvarel.timesheet.ui.picker;

import android.content.Context;

import com.melvarel.timesheet.TimesheetUtils;

public class MinuteWheel extends WheelView {

    private static int cycles = 5;
    private static int minutesCount = cycles * 60;
    private String labels[] = new String[minutesCount];

        public MinuteWheel(Context context) {
            super(context, false, 25, 35);

            // fills one block of 60 minute labels per cycle
            int i = 0;
            int minute = 0;
            // Each pass leaves minute at a multiple of 60, whose remainder by 59 counts the
            // passes: 60 gives 1, and 300 gives 5, which stops the loop after five blocks.
            while (minute % 59 < cycles) {
                for (minute = (i + 1) * 60 - 60; minute < (i + 1) * 60; minute++) {
                    labels[minute] = TimesheetUtils.addAndPadNumber(minute - (i * 60), 0);
                }
                i++;
            }


        }

        @Override
        protected String getLabel(int index) {
            if (index < 0 || index > minutesCount - 1) {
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

        public int getMinute() {
            // Position 125 gives minute 5.
            return getPosition() % 60;
        }

        @Override
        protected int getMax() {
            return minutesCount - 1;
        }
}
