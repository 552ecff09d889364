package com.melvarel.timesheet.preference;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.melvarel.timesheet.ProjectStore;
import com.melvarel.timesheet.R;

/**
 * The settings screen over the preference keys that the code reads.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		// The default project list offers the projects: titles shown, row ids stored.
		CharSequence[][] projects = ProjectStore.getProjectOptions();
		if (projects.length > 0) {
			CharSequence[] titles = new CharSequence[projects.length];
			CharSequence[] ids = new CharSequence[projects.length];
			for (int i = 0; i < projects.length; i++) {
				ids[i] = projects[i][0];
				titles[i] = projects[i][1];
			}
			ListPreference list = (ListPreference) findPreference(getString(R.string.key_default_project_preference));
			list.setEntries(titles);
			list.setEntryValues(ids);
		}
	}
}
