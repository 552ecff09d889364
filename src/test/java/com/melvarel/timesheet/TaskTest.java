/*
 * Drives TaskListActivity through adding, editing, copying and deleting tasks. Each TaskDialog is
 * built by hand from the intent the list started, and its result is fed back into the list. The
 * started field carries that intent from open to ok so the result answers the right request. Row
 * titles are read from child views, which exist only after layout places the list at 480 by 800.
 */
package com.melvarel.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvarel.timesheet.model.ListItem;
import com.melvarel.timesheet.model.Task;
import com.melvarel.timesheet.ui.TaskDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

/** The task list and TaskDialog. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

	/**
	 * Set by open, then read by ok and by the checks on the dialog's extras.
	 */
	private Intent started;

	@Test
	public void listAddEditCopyDelete() {
		Task stored = new Task();
		stored.title = "Design";
		// Saved straight to the tables before the list opens, so it is the only row at first.
		ProjectStore.getAdapter().getTables().saveEntity(stored);
		TaskListActivity list = Robolectric.buildActivity(TaskListActivity.class).setup().get();
		assertEquals("Design", title(list, 0));

		list.findViewById(R.id.bAdd).performClick();
		TaskDialog dialog = open(list);
		((EditText) dialog.findViewById(R.id.title)).setText("Coding");
		long id = ok(list, dialog);
		// The new task appears at row 0 above Design, and that row's adapter id is the _id the
		// dialog answered.
		assertEquals("Coding Design", title(list, 0) + " " + title(list, 1));
		assertEquals(id, list.getListAdapter().getItemId(0));

		// Context menu items by index: 0 edits, 1 copies, 2 deletes.
		menu(list, 0, 0); // edit
		dialog = open(list);
		assertEquals(id, started.getLongExtra("entityId", -1));
		EditText title = (EditText) dialog.findViewById(R.id.title);
		assertEquals("Coding", title.getText().toString());
		title.setText("Build");
		assertEquals(id, ok(list, dialog));
		assertEquals("Build Design", title(list, 0) + " " + title(list, 1));

		menu(list, 0, 1); // copy
		dialog = open(list);
		// A copy opens the dialog with entityType 3 and on OK gets a fresh id, making three rows.
		assertEquals(3, started.getIntExtra("entityType", -1));
		long copy = ok(list, dialog);
		assertNotEquals(id, copy);
		assertEquals(3, list.getListAdapter().getCount());
		assertEquals("Build Build", title(list, 0) + " " + title(list, 1));

		// Row 2 is Design, below the two Build rows, so deleting it leaves two stored tasks
		// without the first stored id.
		menu(list, 2, 2); // delete
		ArrayList<Task> tasks = TaskStore.getTasks(false);
		assertEquals(2, tasks.size());
		assertEquals("Build Build", title(list, 0) + " " + title(list, 1));
		assertEquals(-1, ListItem.indexOf(tasks, stored.id));
	}

	private TaskDialog open(Activity list) {
		started = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(TaskDialog.class.getName(), started.getComponent().getClassName());
		// The dialog is built from the very intent the list started, so it sees the same extras.
		return Robolectric.buildActivity(TaskDialog.class, started).setup().get();
	}

	/** Clicks OK and hands the result back; returns the "_id" the dialog answers. */
	private long ok(Activity list, TaskDialog dialog) {
		dialog.findViewById(R.id.ok_button).performClick();
		Intent result = shadowOf(dialog).getResultIntent();
		// Passing the started intent lets Robolectric deliver the result under the request code
		// the list used.
		shadowOf(list).receiveResult(started, shadowOf(dialog).getResultCode(), result);
		// -1 means the result carried no _id.
		return result.getLongExtra("_id", -1);
	}

	private static void menu(TaskListActivity list, int position, int item) {
		ListView view = layout(list);
		// The context menu comes up as an alert dialog, whose list item is clicked by index.
		view.showContextMenuForChild(view.getChildAt(position));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static String title(TaskListActivity list, int position) {
		return ((TextView) layout(list).getChildAt(position).findViewById(R.id.line)).getText().toString();
	}

	private static ListView layout(TaskListActivity list) {
		ListView view = list.getListView();
		// ListView creates its child rows only during layout. Measuring and laying out on every
		// call makes getChildAt return rows that reflect the current data.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		return view;
	}
}
