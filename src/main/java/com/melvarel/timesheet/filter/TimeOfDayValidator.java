package com.melvarel.timesheet.filter;

import java.util.regex.Pattern;

/**
 * Accepts a clock time from 0:00 to 23:59, written "h:mm" or "hh:mm". For example "7:05" and
 * "23:59" pass, "24:00" fails.
 */
public class TimeOfDayValidator {

    private static final Pattern PATTERN = Pattern.compile("([01]?\\d|2[0-3]):[0-5]\\d");

    public boolean isValid(String value) {
        return value != null && PATTERN.matcher(value).matches();
    }
}
