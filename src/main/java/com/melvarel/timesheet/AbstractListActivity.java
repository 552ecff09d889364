package com.melvarel.timesheet;

import android.app.ListActivity;

/**
 * Base class of the list screens.
 */
public abstract class AbstractListActivity extends ListActivity {
}
