package com.melvarel.timesheet.filter;

import java.util.regex.Pattern;

/**
 * Accepts a time written "hh:mm", as TimeEntry's arrive and leave buttons show it: hours 00 to 24,
 * minutes 00 to 59, and 24 only as "24:00". For example "07:05" passes, "7:05" and "24:30" fail.
 */
public class HourMinuteValidator {

    private static final Pattern PATTERN = Pattern.compile("([01]\\d|2[0-3]):[0-5]\\d|24:00");

    public boolean isValid(String value) {
        return value != null && PATTERN.matcher(value).matches();
    }
}
