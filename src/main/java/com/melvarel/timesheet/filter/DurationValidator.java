package com.melvarel.timesheet.filter;

import java.util.regex.Pattern;

/**
 * Accepts a duration written "h:mm" with any number of hour digits and minutes 00 to 59. For
 * example "0:45" and "168:00" pass, "8:5" and "8:60" fail.
 */
public class DurationValidator {

    private static final Pattern PATTERN = Pattern.compile("\\d+:[0-5]\\d");

    public boolean isValid(String value) {
        return value != null && PATTERN.matcher(value).matches();
    }
}
