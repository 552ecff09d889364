package com.melvarel.timesheet;

import android.app.Activity;
import android.os.Bundle;

import com.melvarel.timesheet.database.ItemQuery;

/**
 * An activity that reads and writes entities through state, the tables of the one open database.
 */
public abstract class AbstractActivity extends Activity {

	protected ItemQuery state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		state = ProjectStore.getAdapter().getTables();
		super.onCreate(savedInstanceState);
	}
}
