/*
 * Base for list tabs, set up with a layout, an editor activity class and the name of the extra
 * that carries the row id. Add opens the editor with request code 1 and no extras; edit and copy
 * pass a "state" of "edit" or "copy" and the row id, with request code 2. Each resume reloads the
 * list and completes a pending cloud login. Results and menu calls go to MainMenu, which acts only
 * on its filter request code.
 */
package com.melvarel.timesheet;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.melvarel.timesheet.ui.AbstractMyEntityListActivity;

/**
 * A list tab whose add, edit and copy open an editor activity; it carries the options menu.
 */
public abstract class TabListActivity extends AbstractMyEntityListActivity {

	private final Class<?> editor;
	/**
	 * The key for the row id, e.g. "projectId" for ProjectList.
	 */
	private final String idExtra;

	protected TabListActivity(int layoutResId, Class<?> editor, String idExtra) {
		super(layoutResId);
		this.editor = editor;
		this.idExtra = idExtra;
	}

	@Override
	protected void onAddEntry() {
		// Neither state nor id is sent, which sets this apart from edit and copy.
		startActivityForResult(new Intent(this, editor), 1);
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
		Intent intent = new Intent(this, editor);
		intent.putExtra("state", state);
		intent.putExtra(idExtra, id);
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MainMenu.onResume();
		// Reloaded on each resume, so changes from the editor or a new filter appear.
		reload();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MainMenu.onActivityResult(this, requestCode, resultCode, data);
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
