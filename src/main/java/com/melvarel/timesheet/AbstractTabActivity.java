package com.melvarel.timesheet;

import android.app.TabActivity;
import android.os.Bundle;

/**
 * Base class of the tab screen; it holds the application state as timesheet.
 */
public abstract class AbstractTabActivity extends TabActivity {

	protected Timesheet timesheet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		timesheet = (Timesheet) getApplication();
	}
}
