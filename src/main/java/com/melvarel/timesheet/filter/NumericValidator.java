package com.melvarel.timesheet.filter;

import com.melvarel.timesheet.TimesheetUtils;

/**
 * Accepts what TimesheetUtils.isNumeric accepts, as for the rate, expense and mileage fields.
 */
public class NumericValidator {

    public boolean isValid(String value) {
        return value != null && TimesheetUtils.isNumeric(value);
    }
}
