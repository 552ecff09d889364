package com.melvarel.timesheet;

import android.database.Cursor;
import android.widget.ListAdapter;

import com.melvarel.timesheet.adapter2.ProjectCursorAdapter;

/**
 * The project tab: lists the projects; add, edit and copy open ProjectEntry, delete removes the
 * project with its time rows.
 */
public class ProjectList extends TabListActivity {

	public ProjectList() {
		super(R.layout.project_list, ProjectEntry.class, "projectId");
	}

	@Override
	protected Cursor loadCursor() {
		return ProjectStore.getAdapter().queryProjects(null);
	}

	@Override
	protected ListAdapter createAdapter(Cursor c) {
		return ProjectCursorAdapter.newInstance(this, c, new String[] { "title" },
				new int[] { R.id.project }, (Timesheet) getApplication());
	}

	@Override
	protected void onDeleteEntry(int position, long id) {
		ProjectStore.getAdapter().deleteTimeByProject(id);
		ProjectStore.getAdapter().deleteProject(id);
		reload();
	}
}
