/*
 * Lists Task entities through the generic MyEntityListActivity, loading them with
 * TaskStore.getTasks(false) and opening TaskDialog to edit one.
 */
package com.melvarel.timesheet;

import com.melvarel.timesheet.model.Task;
import com.melvarel.timesheet.ui.MyEntityDialog;
import com.melvarel.timesheet.ui.MyEntityListActivity;
import com.melvarel.timesheet.ui.TaskDialog;

import java.util.ArrayList;

public class TaskListActivity extends MyEntityListActivity<Task> {

	public TaskListActivity() {
		super(Task.class);
	}

	@Override
	protected ArrayList<Task> loadEntities() {
		return TaskStore.getTasks(false);
	}

	@Override
	protected Class<? extends MyEntityDialog> getEditorClass() {
		return TaskDialog.class;
	}
}
