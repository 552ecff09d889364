package com.melvarel.timesheet.ui.picker;

import android.content.Context;

import com.melvarel.timesheet.R;
import com.melvarel.timesheet.TimesheetUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 * Unbounded day wheel: position 0 is the day of construction, and each step is one day either way.
 */
public class DayWheel extends WheelView {

    private Hashtable<Integer, String> labelCache;
    private GregorianCalendar baseDate;

    public DayWheel(Context context) {
        super(context, false, 25, 35);
        // Capacity 1000 with the default 0.75 load factor gives a threshold of 750, so the 730
        // labels filled below fit without rehashing. Every label drawn later is also kept.
        labelCache = new Hashtable<Integer, String>(1000);
        baseDate = new GregorianCalendar();
        baseDate.set(Calendar.HOUR_OF_DAY, 0);
        baseDate.set(Calendar.MINUTE, 0);
        baseDate.set(Calendar.SECOND, 0);
        baseDate.set(Calendar.MILLISECOND, 0);

        // Fills labels for -365..364 up front so early scrolling doesn't format dates.
        for (int i = -365; i < 365; i++) {
            getLabel(i);
        }
    }

    @Override
    protected String getLabel(int index) {
        String label = labelCache.get(index);
        if (label == null) {
            if (index == 0) {
                label = getContext().getString(R.string.today);
            } else {
                GregorianCalendar targetDate = new GregorianCalendar();
                targetDate.setTimeInMillis(baseDate.getTimeInMillis());
                targetDate.add(Calendar.DAY_OF_YEAR, index);

                label = TimesheetUtils.formatDayHeader(targetDate, getContext());
            }
            labelCache.put(index, label);
        }
        return label;
    }

    /**
     *
     * @param targetDate Ustawiana data GregorianCalendar. Nie ma znaczenia,
     * czy będzie ustawiona początek i koniec dnia, czy 0:0:0:0 - w i tak usunie godziny.
     */
    public void setDate(GregorianCalendar targetDate) {
        GregorianCalendar newDate = new GregorianCalendar(
                targetDate.get(Calendar.YEAR), targetDate.get(Calendar.MONTH),
                targetDate.get(Calendar.DAY_OF_MONTH)
        );
        newDate.set(Calendar.HOUR_OF_DAY, 0);
        newDate.set(Calendar.MINUTE, 0);
        newDate.set(Calendar.MILLISECOND, 0);
        // Rounding absorbs daylight-saving shifts: a 23-hour day gives 0.958 days, which rounds to
        // 1.
        setPosition(
                Math.round((float) (newDate.getTimeInMillis() - baseDate.getTimeInMillis()) /
                    (float) (1000 * 60 * 60 * 24) ));
    }

    /**
     *
     * @return Zwraca datę GregorianCalendar dla obecnie wybranego dnia. Nie będzie w niej ustawiona
     * żadna godzina, czyli dla ustawienia godziny dalej powinnam być wykonywana ta sama metoda,
     * co w TimePickerze i ustawić dla GregorianCalendar.set(Calendar.HOUR_OF_DAY, hour) itp.
     */
    public GregorianCalendar getDate() {
        GregorianCalendar date = new GregorianCalendar();
        date.setTimeInMillis(baseDate.getTimeInMillis());
        // Adds calendar days rather than fixed milliseconds, so the base time of day survives
        // daylight-saving changes.
        date.add(Calendar.DAY_OF_MONTH, getPosition());
        return date;
    }


    @Override
    protected int getMax() {
        return Integer.MAX_VALUE;
    }

    @Override
    protected int getMin() {
        return Integer.MIN_VALUE;
    }
}
