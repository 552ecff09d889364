package com.melvarel.timesheet.preference;

import android.content.Context;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Country of the device locale.
 */
public class DefaultRegionProvider implements CountryProvider {

    public DefaultRegionProvider(Context context) {
    }

    @Override
    public String getCountryCode() {
        // The system configuration is read because TimesheetUtils.applyLocale keeps only the
        // language in the app's own locale.
        return Resources.getSystem().getConfiguration().locale.getCountry().toLowerCase(Locale.ROOT);
    }
}
