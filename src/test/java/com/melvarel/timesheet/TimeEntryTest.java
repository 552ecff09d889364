/*
 * Exercises the TimeEntry screen for a new entry, an edit, a copy, refused input and the date and
 * time pickers, reading back what it stored with SQL on the time table. Each test opens the screen
 * through build, which passes a state and timeId only for edit or copy. setUp fixes the default
 * arrive and leave times and stores one project and two tasks. Clicks are followed by idling the
 * main looper so that work the screen posts has run before anything is checked. The drag helper
 * moves a picker wheel by whole items with real touch events.
 */
package com.melvarel.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvarel.android.picker.PickerDialog;
import com.melvarel.android.picker.TimePickerDialog;
import com.melvarel.timesheet.model.Task;
import com.melvarel.timesheet.ui.TaskDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

/** Add, edit and copy a time entry in TimeEntry, with its date and time pickers. */
@RunWith(RobolectricTestRunner.class)
public class TimeEntryTest {

	/**
	 * Ids from setUp, expected in the project_id and task_id columns.
	 */
	private long zeta;
	private long design;

	@Before
	public void setUp() {
		// A new entry takes these as its arrive and leave times, and a copy takes them too instead
		// of its source's times.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("key_arrive_time_preference", "08:00")
				.putString("key_leave_time_preference", "16:30").commit();
		zeta = ProjectStore.add(new ProjectRecord("Zeta", "10", 0, "", "", 0, "", "", "", ""));
		design = saveTask("Design");
		saveTask("Alpha");
	}

	private static long saveTask(String title) {
		Task task = new Task();
		task.title = title;
		// saveEntity returns the new row id, which is compared with the stored task_id.
		return ProjectStore.getAdapter().getTables().saveEntity(task);
	}

	@Test
	public void newEntryIsSavedForTodayWithProjectTaskAndExtras() {
		TimeEntry entry = open(null, 0);
		((Spinner) entry.findViewById(R.id.project_list)).setSelection(1); // "Default project", "Zeta"
		// Idling delivers the spinner's pending selection callback before the task chooser opens.
		idle();
		entry.findViewById(R.id.entity_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // "Alpha", "Design"
		type(entry, R.id.pause_entry, "30");
		type(entry, R.id.expense_entry, "12.5");
		type(entry, R.id.mileage_entry, "40");
		type(entry, R.id.comment_entry, "Site visit");
		save(entry);

		// A saved new entry closes the screen. Its row has today's date, the default times and the
		// typed values.
		assertTrue(entry.isFinishing());
		assertEquals(1, rows());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date())
				+ "|08:00|16:30|30|12.5|40|Site visit|" + zeta + "|" + design, row(1));
	}

	@Test
	public void editShowsAndUpdatesTheEntryAndCopyInsertsAnother() {
		long id = insertNightShift();
		TimeEntry entry = open("edit", id);
		// The stored ISO date is shown through reformatDate, the same formatting used here, so the
		// check holds in any locale.
		assertEquals(TimesheetUtils.reformatDate("2023-12-30", entry), text(entry, R.id.date_entry));
		// data shows the task's title and the spinner shows the project's name, not their ids.
		assertEquals("22:00|06:00|45|7.5|12|Night|Design|Zeta", text(entry, R.id.arrive_entry) + "|"
				+ text(entry, R.id.leave_entry) + "|" + text(entry, R.id.pause_entry) + "|"
				+ text(entry, R.id.expense_entry) + "|" + text(entry, R.id.mileage_entry) + "|"
				+ text(entry, R.id.comment_entry) + "|" + text(entry, R.id.data) + "|"
				+ ((Spinner) entry.findViewById(R.id.project_list)).getSelectedItem());
		type(entry, R.id.comment_entry, "Night shift");
		save(entry);
		assertEquals(1, rows());
		// An edit updates the same row in place, so the count stays at 1.
		assertEquals("2023-12-30|22:00|06:00|45|7.5|12|Night shift|" + zeta + "|" + design, row(id));

		// A copy inserts a new row, read at id + 1. It keeps pause, expense, mileage, comment,
		// project and task, but takes today's date and the default times.
		TimeEntry copy = open("copy", id);
		save(copy);
		assertEquals(2, rows());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date())
				+ "|08:00|16:30|45|7.5|12|Night shift|" + zeta + "|" + design, row(id + 1));
	}

	@Test
	public void invalidExpenseAndTooLongPauseAreRefusedAndAFittingNightPauseIsSaved() {
		// Defaults spanning midnight, so 22:00 to 06:00 leaves 480 minutes of room for the pause.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("key_arrive_time_preference", "22:00")
				.putString("key_leave_time_preference", "06:00").commit();
		TimeEntry entry = open(null, 0);
		type(entry, R.id.expense_entry, "1-2");
		save(entry);
		// 1-2 is refused as not a plain number, with the error set on the expense field.
		assertEquals(entry.getString(R.string.only_numbers), error(entry, R.id.expense_entry));

		type(entry, R.id.expense_entry, "12");
		type(entry, R.id.pause_entry, "481"); // 22:00 to 06:00 is 480 minutes
		save(entry);
		// A pause longer than the span puts the error on the pause field. Nothing is stored and
		// the screen stays open.
		assertEquals(entry.getString(R.string.time_negative), error(entry, R.id.pause_entry));
		assertEquals(0, rows());
		assertFalse(entry.isFinishing());

		// A pause equal to the whole span is accepted and saved.
		type(entry, R.id.pause_entry, "480");
		save(entry);
		assertEquals(1, rows());
	}

	@Test
	public void newTaskButtonSelectsTheTaskMadeInTaskDialogAndKeepsTheEditedFields() {
		long id = insertNightShift();
		// The controller is kept so the entry can be paused and resumed around TaskDialog, as when
		// another activity covers it.
		ActivityController<TimeEntry> controller = build("edit", id);
		TimeEntry entry = controller.get();
		type(entry, R.id.comment_entry, "Night shift");
		entry.findViewById(R.id.entity_new).performClick();
		ShadowActivity.IntentForResult started = shadowOf(entry).getNextStartedActivityForResult();
		// Request code 3 marks the new-task request when its result comes back.
		assertEquals(3, started.requestCode);
		controller.pause();
		TaskDialog dialog = Robolectric.buildActivity(TaskDialog.class, started.intent).setup().get();
		type(dialog, R.id.title, "Review");
		dialog.findViewById(R.id.ok_button).performClick();
		// The result arrives while the entry is paused. After resume the screen must show the new
		// task and still hold the unsaved comment.
		shadowOf(entry).receiveResult(started.intent, shadowOf(dialog).getResultCode(),
				shadowOf(dialog).getResultIntent());
		controller.resume();

		assertEquals("Review|Night shift", text(entry, R.id.data) + "|" + text(entry, R.id.comment_entry));
		save(entry);
		// task_id now holds the _id that TaskDialog answered for Review.
		assertEquals("2023-12-30|22:00|06:00|45|7.5|12|Night shift|" + zeta + "|"
				+ shadowOf(dialog).getResultIntent().getLongExtra("_id", -1), row(id));
	}

	@Test
	public void datePickerOpensOnTheEntryDateAndSetsTheDayChosenOnTheWheel() {
		TimeEntry entry = open("edit", insertNightShift());
		entry.findViewById(R.id.date_entry).performClick();
		idle();
		PickerDialog picker = (PickerDialog) ShadowDialog.getLatestDialog();
		// The picker opens on the entry's own date, not today's.
		assertEquals("2023-12-30", new SimpleDateFormat("yyyy-MM-dd")
				.format(picker.getDatePicker().getDateTime().getTime()));
		// Dragging the first wheel 3 items moves the date 3 days: December 30 plus 3 is January 2,
		// rolling over month and year.
		drag(picker, picker.getDatePicker().getChildAt(0), 3);
		confirm(picker);
		assertEquals(TimesheetUtils.reformatDate("2024-01-02", entry), text(entry, R.id.date_entry));
	}

	@Test
	public void timePickerOpensOnTheArriveTimeAndSetsTheHourChosenOnTheWheel() {
		TimeEntry entry = open(null, 0);
		entry.findViewById(R.id.arrive_entry).performClick();
		idle();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The arrive time opens on the default 08:00, and dragging the first wheel 3 items gives 8
		// + 3 = 11.
		assertEquals(8, picker.getTimePicker().getDateTime().get(Calendar.HOUR_OF_DAY));
		drag(picker, picker.getTimePicker().getChildAt(0), 3);
		confirm(picker);
		assertEquals("11:00", text(entry, R.id.arrive_entry));
	}

	private long insertNightShift() {
		return ProjectStore.insert(new TimeRecord("2023-12-30", "22:00", "06:00", "45", "7.5", "12",
				"Night", "", zeta, design));
	}

	private static TimeEntry open(String state, long timeId) {
		return build(state, timeId).get();
	}

	private static ActivityController<TimeEntry> build(String state, long timeId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TimeEntry.class);
		// Without a state no extras are sent, which the tests use for a new entry.
		if (state != null) {
			intent.putExtra("state", state).putExtra("timeId", timeId);
		}
		// setup() brings the activity through create, start and resume.
		return Robolectric.buildActivity(TimeEntry.class, intent).setup();
	}

	/** A finger on the dialog drags the wheel down by the given number of items (35 dp each), holds, lifts. */
	private static void drag(Dialog dialog, View wheel, int items) {
		int[] at = new int[2];
		wheel.getLocationInWindow(at);
		// The touch lands at the centre of the wheel in window coordinates, which is what the
		// dialog's dispatch receives.
		float x = at[0] + wheel.getWidth() / 2f, y = at[1] + wheel.getHeight() / 2f;
		// 35 dp per item converted to pixels: 3 items at density 1.0 is 105 px, and at 2.0 it is
		// 210 px.
		float dy = items * 35 * wheel.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		dialog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The finger reaches the target at 300 ms and repeats it at 600 ms, so the last 300 ms
		// before lifting at 650 ms have no movement.
		dialog.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		dialog.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		dialog.dispatchTouchEvent(MotionEvent.obtain(t, t + 650, MotionEvent.ACTION_UP, x, y + dy, 0));
		// the wheel settles on its own handler, 15 ms a step, as it does after a real touch
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static void confirm(AlertDialog dialog) {
		// Idling after the click lets the dialog's callback write the chosen value into the entry
		// field.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void save(TimeEntry entry) {
		entry.findViewById(R.id.save).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String error(Activity activity, int id) {
		CharSequence error = ((TextView) activity.findViewById(id)).getError();
		// Returns null when the field carries no error.
		return error == null ? null : error.toString();
	}

	private static int rows() {
		// Counts every row of the time table, whatever its date or project.
		try (Cursor c = ProjectStore.getAdapter().getDb().rawQuery("select count(*) from time", null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	private static String row(long id) {
		try (Cursor c = ProjectStore.getAdapter().getDb().rawQuery("select date, arrive, leave, pause,"
				+ " expense, mileage, comment, project_id, task_id from time where _id = ?",
				new String[] { String.valueOf(id) })) {
			// Fails the test when no row has that id.
			assertTrue(c.moveToFirst());
			StringBuilder s = new StringBuilder(c.getString(0));
			// Columns 1 to 8 follow the date, joined by |, in the order of the select list.
			for (int i = 1; i < 9; i++) {
				s.append('|').append(c.getString(i));
			}
			return s.toString();
		}
	}
}
