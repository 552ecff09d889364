package com.melvarel.timesheet.preference;

/**
 * Supplies the country that the region defaults are chosen for.
 */
public interface CountryProvider {

    /**
     * Returns the lower-case country code, e.g. "us".
     */
    String getCountryCode();
}
