/*
 * Tests which rows TimeList shows for the current filter and how its view modes group them per
 * project by day, week, month or year. It also covers how add, edit and copy hand off to TimeEntry
 * and reload on return, and how delete removes one row or a whole group. setUp fixes the year to
 * 2024 and stores two projects and three entries, one running past midnight. The helpers drive the
 * options and context menus through their dialogs. They read each row's visible fields in a fixed
 * column order, idling the main looper first.
 */
package com.melvarel.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The time tab lists the entries of the filter, groups them by view mode and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class TimeListTest {

	/**
	 * Project ids, and the id of the night entry that later tests edit, copy and delete.
	 */
	private long alpha;
	private long beta;
	private long night;

	@Before
	public void addThreeEntriesOnTwoDaysForTwoProjects() {
		Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.key_year_preference), "2024").commit();
		alpha = ProjectStore.add(new ProjectRecord("Alpha", "10", 0, "", "", 0xff008000, "", "", "", ""));
		// daily overtime above 8 hours
		beta = ProjectStore.add(new ProjectRecord("Beta", "10", 1, "08:00", "150", 0xff800000, "", "", "", ""));
		// Alpha: 08:00–12:30 less 30 min is 4 h. Beta on March 5: 6 h, then 20:00–01:30 less 30
		// min is 5 h across midnight, 11 h in all.
		insert("2024-03-04", "08:00", "12:30", "30", "", alpha);
		insert("2024-03-05", "08:00", "14:00", "0", "", beta);
		night = insert("2024-03-05", "20:00", "01:30", "30", "night", beta);
	}

	@Test
	public void listShowsEachEntryOfTheYearFilter() {
		// A 2023 entry, which the year clause leaves out.
		insert("2023-03-06", "08:00", "09:00", "0", "", alpha);
		TimeList list = start();
		assertEquals("strftime('%Y', date) = '2024'", ((Timesheet) list.getApplication()).getFilterClause());
		assertEquals("Monday 2024-03-04 Alpha 04:00 08:00 12:30\n"
				+ "Tuesday 2024-03-05 Beta 06:00 08:00 14:00\n"
				+ "Tuesday 2024-03-05 Beta 05:00 20:00 01:30 night\n", rows(list));
	}

	@Test
	public void viewModesGroupByProjectAndPeriod() {
		TimeList list = start();
		// Day mode sums per day and project: Beta's 11 h splits into 8 h normal and 3 h over
		// 08:00. Alpha's normal and overtime fields are empty or hidden, so rows leaves them out.
		chooseMode(list, "Day");
		assertEquals("Monday 2024-03-04 Alpha 04:00\n"
				+ "Tuesday 2024-03-05 Beta 11:00 08:00 03:00\n", rows(list));
		// decimal hours when the time format preference is on
		PreferenceManager.getDefaultSharedPreferences(list).edit()
				.putBoolean(list.getString(R.string.key_time_format_preference), true).commit();
		// The same totals in decimal hours, with 11:00 becoming 11.00.
		assertEquals("Monday 2024-03-04 Alpha 4.00\n"
				+ "Tuesday 2024-03-05 Beta 11.00 8.00 3.00\n", rows(list));
		// clear() drops every preference, the time format switch included, before the next modes.
		PreferenceManager.getDefaultSharedPreferences(list).edit().clear().commit();
		chooseMode(list, "Week");
		// Sunday-first week 10 runs March 3 to 9 and still gives one row per project.
		assertEquals("Week 10 2024-03-03 - 2024-03-09 04:00\n"
				+ "Week 10 2024-03-03 - 2024-03-09 11:00\n", rows(list));
		chooseMode(list, "Month");
		assertEquals("Month Alpha 04:00\nMonth Beta 11:00\n", rows(list));
		chooseMode(list, "Year");
		assertEquals("Year Alpha 04:00\nYear Beta 11:00\n", rows(list));
	}

	@Test
	public void resumedListShowsTheRowsOfAFilterAppliedOnTheReportTab() {
		// The filter changes while the list is paused, and resuming must show the rows of the new
		// filter.
		ActivityController<TimeList> controller = Robolectric.buildActivity(TimeList.class).setup();
		controller.pause();
		Timesheet timesheet = (Timesheet) controller.get().getApplication();
		// radioSelection 2, with custom from and to dates both March 5.
		ReportList.applyFilter(timesheet, timesheet, android.app.Activity.RESULT_OK, new Intent()
				.putExtra("radioSelection", 2).putExtra("fromDateCustom", "2024-03-05").putExtra("toDateCustom", "2024-03-05"));
		controller.resume();
		assertEquals("Tuesday 2024-03-05 Beta 06:00 08:00 14:00\n"
				+ "Tuesday 2024-03-05 Beta 05:00 20:00 01:30 night\n", rows(controller.get()));
	}

	@Test
	public void addEditAndCopyOpenTheEntryAndTheListReloadsOnReturn() {
		ActivityController<TimeList> controller = Robolectric.buildActivity(TimeList.class).setup();
		TimeList list = controller.get();
		list.findViewById(R.id.bAdd).performClick();
		Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(TimeEntry.class.getName(), add.getComponent().getClassName());
		// A new entry is started with no extras at all, unlike edit and copy.
		assertNull(add.getExtras());
		controller.pause();
		// The row is inserted directly, as a saved entry would be, before the result arrives.
		insert("2024-03-06", "09:00", "10:00", "0", "", alpha);
		shadowOf(list).receiveResult(add, android.app.Activity.RESULT_OK, null);
		// Resuming after the OK result reloads the list, now four rows long.
		controller.resume();
		assertEquals(4, list.getListView().getAdapter().getCount());

		// The fourth row is the night entry, so the edit intent carries its id under timeId.
		pick(list, 3, R.id.menu_edit);
		Intent edit = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(TimeEntry.class.getName(), edit.getComponent().getClassName());
		assertEquals("edit", edit.getStringExtra("state"));
		assertEquals(night, edit.getLongExtra("timeId", 0));
		TimeEntry entry = Robolectric.buildActivity(TimeEntry.class, edit).setup().get();
		assertEquals("20:00", text(entry.findViewById(R.id.arrive_entry)));
		assertEquals("01:30", text(entry.findViewById(R.id.leave_entry)));

		pick(list, 3, R.id.menu_copy);
		Intent copy = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals("copy", copy.getStringExtra("state"));
		assertEquals(night, copy.getLongExtra("timeId", 0));
		entry = Robolectric.buildActivity(TimeEntry.class, copy).setup().get();
		assertEquals("night", text(entry.findViewById(R.id.comment_entry)));

		// a plain click on the row after the context menu edits it
		ListView listView = list.getListView();
		listView.performItemClick(listView.getChildAt(0), 0, listView.getItemIdAtPosition(0));
		assertEquals("edit", shadowOf(list).getNextStartedActivityForResult().intent.getStringExtra("state"));
	}

	@Test
	public void deleteRemovesTheRowInListModeAndTheGroupInGroupModes() {
		TimeList list = start();
		// In list mode only the row at position 1, Beta's 08:00 entry, is removed.
		pick(list, 1, R.id.menu_delete);
		assertEquals("Monday 2024-03-04 Alpha 04:00 08:00 12:30\n"
				+ "Tuesday 2024-03-05 Beta 05:00 20:00 01:30 night\n", rows(list));
		insert("2024-03-05", "07:00", "08:00", "0", "", beta);
		// Beta now has two entries on March 5, which form one Day group. Deleting that group
		// removes both, the night entry included.
		chooseMode(list, "Day");
		pick(list, 1, R.id.menu_delete);
		assertEquals("Monday 2024-03-04 Alpha 04:00\n", rows(list));
		assertNull(ProjectStore.getEntry(night));

		// the month group of the year filter leaves the same month of another year
		long old = insert("2023-03-04", "08:00", "09:00", "0", "", alpha);
		chooseMode(list, "Month");
		// Alpha's March 2024 is the only Month group, so deleting it empties the list while the
		// 2023 entry outside the year filter is kept.
		pick(list, 0, R.id.menu_delete);
		assertEquals("", rows(list));
		assertEquals("2023-03-04", ProjectStore.getEntry(old).getDate());

		// so does it under a range over both years
		Timesheet timesheet = (Timesheet) list.getApplication();
		ReportList.applyFilter(timesheet, timesheet, android.app.Activity.RESULT_OK, new Intent()
				.putExtra("radioSelection", 2).putExtra("fromDateCustom", "2023-01-01").putExtra("toDateCustom", "2024-12-31"));
		insert("2024-03-06", "09:00", "10:00", "0", "", alpha);
		// A fresh list picks up the two-year range. It shows two 1 h Alpha groups, March 2023 at
		// row 0 and March 2024 at row 1.
		list = start();
		chooseMode(list, "Month");
		// Deleting row 1 removes only the 2024 month, so the 2023 entry is still stored.
		pick(list, 1, R.id.menu_delete);
		assertEquals("Month Alpha 01:00\n", rows(list));
		assertEquals("2023-03-04", ProjectStore.getEntry(old).getDate());
	}

	private static long insert(String date, String arrive, String leave, String pause, String comment, long project) {
		// Only date, times, pause, comment and project vary between entries; expense and mileage
		// stay empty and the task is 0.
		return ProjectStore.insert(new TimeRecord(date, arrive, leave, pause, "", "", comment, "2024-03-0310", project, 0));
	}

	private static TimeList start() {
		return Robolectric.buildActivity(TimeList.class).setup().get();
	}

	/** Picks a view mode from the options menu's view-mode entry. */
	private static void chooseMode(TimeList list, String label) {
		// The menu item opens an alert dialog listing the modes. The item whose label matches is
		// clicked, and nothing happens when none does.
		shadowOf(list).clickMenuItem(R.id.menu_view_mode);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter modes = dialog.getListView().getAdapter();
		for (int i = 0; i < modes.getCount(); i++) {
			if (label.equals(modes.getItem(i).toString())) {
				shadowOf(dialog).clickOnItem(i);
			}
		}
	}

	/** Long-presses a row and picks an item of its context menu. */
	private static void pick(TimeList list, int position, int itemId) {
		ListView listView = list.getListView();
		// Idling first lets a pending reload finish and the list lay out, so getChildAt finds the
		// row.
		shadowOf(Looper.getMainLooper()).idle();
		// The context menu shows as an alert dialog whose items keep their menu ids, matched here
		// against itemId.
		listView.getChildAt(position).showContextMenu();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItemId(i) == itemId) {
				shadowOf(menu).clickOnItem(i);
			}
		}
	}

	/** The visible texts of each row, as the list shows them. */
	private static String rows(TimeList list) {
		ListView listView = list.getListView();
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			// Each position gets a fresh view with no convertView to reuse, so a row's text comes
			// only from its own item.
			View row = listView.getAdapter().getView(i, null, listView);
			StringBuilder line = new StringBuilder();
			for (int id : new int[] { R.id.day, R.id.date, R.id.project, R.id.hour, R.id.arrive, R.id.leave,
					R.id.normal, R.id.overtime, R.id.comment }) {
				View view = row.findViewById(id);
				// Hidden or empty fields are skipped, so each line lists only what is shown,
				// separated by spaces.
				if (view.getVisibility() == View.VISIBLE && text(view).length() > 0) {
					line.append(line.length() > 0 ? " " : "").append(text(view));
				}
			}
			out.append(line).append('\n');
		}
		return out.toString();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
