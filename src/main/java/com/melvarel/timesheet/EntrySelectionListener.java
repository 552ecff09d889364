/*
 * Callback that receives a chosen entry's list position or adapter item id, along with view
 * clicks.
 */
package com.melvarel.timesheet;

import android.view.View;

public interface EntrySelectionListener extends View.OnClickListener {
	public abstract void onEntrySelected(int id, int selectedItem);
	public abstract void onEntrySelected(int id, long selectedItem);
}
