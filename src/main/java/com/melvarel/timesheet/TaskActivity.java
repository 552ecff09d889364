/*
 * Editor dialog for Task entities, built on the generic MyEntityDialog.
 */
package com.melvarel.timesheet;

import com.melvarel.timesheet.model.Task;
import com.melvarel.timesheet.ui.MyEntityDialog;

public class TaskActivity extends MyEntityDialog<Task> {

	public TaskActivity() {
		super(Task.class);
	}
}
