package com.melvarel.timesheet;

import android.content.Context;

import com.melvarel.timesheet.database.TimesheetDbAdapter;

/**
 * Time entries and projects of the one open database.
 */
public class ProjectStore {

	private static TimesheetDbAdapter adapter;
	private static Context adapterContext;

	/**
	 * The one open adapter of the app, opened on first use and opened anew when the application
	 * context has changed or the adapter was closed.
	 */
	public static synchronized TimesheetDbAdapter getAdapter() {
		Context context = Timesheet.getAppContext();
		if (adapter == null || adapterContext != context || !adapter.isOpen()) {
			if (adapter != null) {
				adapter.close();
			}
			adapter = new TimesheetDbAdapter(context);
			adapter.open();
			adapterContext = context;
		}
		return adapter;
	}

	public static CharSequence[][] getProjectOptions() {
		return getAdapter().getProjectList();
	}

	/** @return the time entry with the given row id, or null */
	public static TimeRecord getEntry(long timeId) {
		return getAdapter().getTimeEntry(timeId);
	}

	public static long insert(TimeRecord entry) {
		return getAdapter().insertTime(entry);
	}

	public static boolean update(long timeId, TimeRecord entry) {
		return getAdapter().updateTime(timeId, entry);
	}

	public static long add(ProjectRecord project) {
		return getAdapter().insertProject(project);
	}

	public static boolean update(long projectId, ProjectRecord project) {
		return getAdapter().updateProject(projectId, project);
	}

	/** @return the project with the given row id, or null */
	public static ProjectRecord get(long projectId) {
		return getAdapter().getProject(projectId);
	}
}
