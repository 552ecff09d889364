/*
 * Tests the project tab ProjectList and its editor ProjectEntry as a user works them: adding a
 * project with overtime and a colour, editing and copying through the row's context menu, deleting
 * a project along with its time rows, and the editor's paid-only fields and input checks. The
 * editor is built from the intent the list started. save hands the editor's result back in the
 * platform's pause, result, resume order, so open must run before save for the same editor. The
 * controller and started fields carry that state between the helpers.
 */
package com.melvarel.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The project tab and its editor ProjectEntry. */
@RunWith(RobolectricTestRunner.class)
public class ProjectTest {

	@Test
	public void listAddEditCopyDelete() {
		controller = Robolectric.buildActivity(ProjectList.class).setup();
		ProjectList list = controller.get();
		assertEquals(list.getString(R.string.default_project), text(row(list, 0), R.id.project));
		((Timesheet) list.getApplication()).setPaid(true);

		// add: daily OT, rate, OT rate, a colour from the swatch's picker
		list.findViewById(R.id.bAdd).performClick();
		ProjectEntry entry = open(list);
		set(entry, R.id.project_entry, "Alpha");
		set(entry, R.id.rate_entry, "20");
		((Spinner) entry.findViewById(R.id.ot_type_list)).setSelection(1);
		// Selecting type 1, daily overtime, takes effect through posted work, so the looper is
		// idled before the OT rate is typed.
		shadowOf(Looper.getMainLooper()).idle();
		set(entry, R.id.ot_rate_entry, "30");
		entry.findViewById(R.id.rectangle).performClick();
		View wheel = ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// 100 dp in pixels, used as the wheel's centre on both axes; x = 20 lies left of the ring.
		float c = 100 * wheel.getResources().getDisplayMetrics().density;
		touch(wheel, MotionEvent.ACTION_DOWN, 20, c); // left of the ring: cyan
		touch(wheel, MotionEvent.ACTION_UP, 20, c);
		touch(wheel, MotionEvent.ACTION_DOWN, c, c); // the centre confirms
		touch(wheel, MotionEvent.ACTION_UP, c, c);
		// Touching the centre confirms the colour and closes the picker dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		save(list, entry);
		assertEquals(2, list.getListAdapter().getCount());
		View alpha = row(list, 0);
		assertEquals("Alpha", text(alpha, R.id.project));
		assertEquals(list.getString(R.string.day), text(alpha, R.id.ot_type));
		assertEquals(0xFF00FFFF, ((TextView) alpha.findViewById(R.id.project)).getCurrentTextColor());
		// The new project sorts to row 0, above the default project.
		long id = list.getListAdapter().getItemId(0);
		try (Cursor p = ProjectStore.getAdapter().queryProjects("_id=" + id)) {
			p.moveToFirst();
			// Columns 2 to 5 hold rate, OT type, OT level and OT rate; the level was never typed,
			// so 08:00 is the stored default.
			assertEquals("20 1 08:00 30", p.getString(2) + " " + p.getInt(3) + " " + p.getString(4) + " " + p.getString(5));
		}

		// edit through the context menu
		menu(list, 0, 0);
		entry = open(list);
		// The editor loads the stored values, so the OT rate typed earlier is back.
		assertEquals("30", ((EditText) entry.findViewById(R.id.ot_rate_entry)).getText().toString());
		set(entry, R.id.project_entry, "Beta");
		save(list, entry);
		assertEquals("Beta", text(row(list, 0), R.id.project));
		assertEquals(2, list.getListAdapter().getCount());

		// copy adds a second
		menu(list, 0, 1);
		// Copy opens the editor filled with Beta's values, and saving it unchanged adds a second
		// Beta.
		save(list, open(list));
		assertEquals(3, list.getListAdapter().getCount());
		assertEquals("Beta", text(row(list, 1), R.id.project));

		// delete removes the project and its time rows
		ProjectStore.insert(new TimeRecord("2024-05-02", "08:00", "16:00", "0", "", "", "", "", id, 0));
		// A time row was added for the project first so its removal can be checked. The row to
		// delete is found by id, because two rows are named Beta.
		menu(list, list.getListAdapter().getItemId(0) == id ? 0 : 1, 2);
		assertEquals(2, list.getListAdapter().getCount());
		assertNull(ProjectStore.get(id));
		assertEquals(0, ProjectStore.getAdapter().countTime("project_id=" + id, null));
	}

	@Test
	public void entryRules() {
		// unpaid and unlicensed: OT, VAT, mileage and target closed
		ProjectEntry entry = Robolectric.buildActivity(ProjectEntry.class).setup().get();
		for (int f : new int[] { R.id.ot_type_list, R.id.ot_rate_entry, R.id.ot_level_entry, R.id.vat_entry,
				R.id.mileage_rate_entry, R.id.target_entry }) {
			// While unpaid, every paid-only field is disabled and the rate stays open.
			assertFalse(entry.findViewById(f).isEnabled());
		}
		assertTrue(entry.findViewById(R.id.rate_entry).isEnabled());
		// an empty name saves nothing
		set(entry, R.id.rate_entry, "10");
		entry.findViewById(R.id.save).performClick();
		// The empty-name error keeps the editor open and writes nothing, so only the default
		// project remains.
		assertEquals(entry.getString(R.string.empty_project), error(entry, R.id.project_entry));
		assertFalse(entry.isFinishing());
		assertEquals(1, ProjectStore.getAdapter().countProjects(null, null));

		// paid: daily OT level and target are checked as hh:mm
		((Timesheet) entry.getApplication()).setPaid(true);
		entry = Robolectric.buildActivity(ProjectEntry.class).setup().get();
		assertTrue(entry.findViewById(R.id.ot_level_entry).isEnabled());
		set(entry, R.id.project_entry, "Alpha");
		set(entry, R.id.rate_entry, "10");
		((Spinner) entry.findViewById(R.id.ot_type_list)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		set(entry, R.id.ot_rate_entry, "15");
		// Each pair is a refused OT level and the string resource name of the error it must show:
		// 24:30 is over a day, and 08:60 has 60 minutes.
		String[][] refused = { { "24:30", "time_format_day_max" }, { "08:60", "time_format_mi" } };
		for (String[] r : refused) {
			set(entry, R.id.ot_level_entry, r[0]);
			entry.findViewById(R.id.save).performClick();
			// r[0] is only the assertion message; the expected error text is looked up by resource
			// name.
			assertEquals(r[0], entry.getString(entry.getResources().getIdentifier(r[1], "string",
					entry.getPackageName())), error(entry, R.id.ot_level_entry));
		}
		set(entry, R.id.ot_level_entry, "08:00");
		set(entry, R.id.target_entry, "07:60");
		entry.findViewById(R.id.save).performClick();
		assertEquals(entry.getString(R.string.time_format_mi), error(entry, R.id.target_entry));
		assertEquals(1, ProjectStore.getAdapter().countProjects(null, null));
		set(entry, R.id.target_entry, "07:30");
		entry.findViewById(R.id.save).performClick();
		// With valid values, the editor finishes and the project count goes from 1 to 2.
		assertTrue(entry.isFinishing());
		assertEquals(2, ProjectStore.getAdapter().countProjects(null, null));
	}

	/**
	 * The intent from the last open call, which save needs in order to route the result back to
	 * the list.
	 */
	private Intent started;
	private ActivityController<ProjectList> controller;

	private ProjectEntry open(Activity list) {
		started = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(ProjectEntry.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(ProjectEntry.class, started).setup().get();
	}

	private void save(Activity list, ProjectEntry entry) {
		entry.findViewById(R.id.save).performClick();
		assertTrue(entry.isFinishing());
		// as on a device, the list is paused while the editor runs and gets the result before it resumes
		controller.pause();
		shadowOf(list).receiveResult(started, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
		controller.resume();
	}

	/** Long-presses the list row and picks the context menu item (0 edit, 1 copy, 2 delete). */
	private static void menu(ProjectList list, int position, int item) {
		ListView view = list.getListView();
		// A ListView creates its row views only when laid out, so it is measured and laid out
		// before getChildAt.
		layout(view);
		view.showContextMenuForChild(view.getChildAt(position));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static View row(ProjectList list, int position) {
		ListView view = list.getListView();
		layout(view);
		return view.getChildAt(position);
	}

	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// A fixed 480 by 800 pixel area is enough to hold the few rows these tests read.
		view.layout(0, 0, 480, 800);
	}

	private static void touch(View view, int action, float x, float y) {
		// Event times and meta state are zero; only the action and coordinates vary.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private static void set(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static CharSequence error(Activity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		// Null when no error is set, so callers compare against either the error text or null.
		return e == null ? null : e.toString();
	}
}
