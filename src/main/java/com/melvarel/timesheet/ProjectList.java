package com.melvarel.timesheet;

import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListAdapter;

import com.melvarel.timesheet.adapter2.ProjectCursorAdapter;
import com.melvarel.timesheet.ui.AbstractMyEntityListActivity;

/**
 * The project tab: lists the projects; add, edit and copy open ProjectEntry, delete removes the
 * project with its time rows.
 */
public class ProjectList extends AbstractMyEntityListActivity {

	public ProjectList() {
		super(R.layout.project_list);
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
	protected void onAddEntry() {
		startActivityForResult(new Intent(this, ProjectEntry.class), 1);
	}

	@Override
	protected void onEditEntry(int position, long id) {
		startEntry("edit", id);
	}

	@Override
	protected void onCopyEntry(int position, long id) {
		startEntry("copy", id);
	}

	private void startEntry(String state, long id) {
		Intent intent = new Intent(this, ProjectEntry.class);
		intent.putExtra("state", state);
		intent.putExtra("projectId", id);
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onDeleteEntry(int position, long id) {
		ProjectStore.getAdapter().deleteTimeByProject(id);
		ProjectStore.getAdapter().deleteProject(id);
		reload();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainMenu.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MainMenu.onActivityResult(this, requestCode, resultCode, data);
		reload();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return MainMenu.onCreateOptionsMenu(this, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MainMenu.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
	}
}
