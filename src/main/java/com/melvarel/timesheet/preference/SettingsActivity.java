package com.melvarel.timesheet.preference;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.melvarel.timesheet.R;

/**
 * The settings screen over the preference keys that the code reads.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
