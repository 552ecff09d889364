package com.melvarel.timesheet;

import com.melvarel.timesheet.model.Task;

import java.util.ArrayList;

/**
 * Tasks of the one open database.
 */
public class TaskStore {

	/** @return tasks sorted by title; with includeDefault the task with id 0 comes first */
	public static ArrayList<Task> getTasks(boolean includeDefault) {
		return ProjectStore.getAdapter().getTables().getTasks(includeDefault);
	}
}
