/*
 * Exercises the report filter end to end. Each round opens FilterDialog from ReportList's menu,
 * sets a week, project, month or custom range, feeds the dialog's result back into the report the
 * way the platform would, and then reads the period line and report text. The rounds build on each
 * other, since every dialog reopens showing the previous result, so their order matters. A second
 * test calls ReportList.applyFilter and calculate directly on the application object to check
 * month and range boundaries without the UI.
 */
package com.melvarel.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvarel.android.picker.PickerDialog;
import com.melvarel.timesheet.ui.FilterDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** The filter from the options menu, applied to the report. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

	/**
	 * Shared by open, confirm and shown; each test must build it before calling them.
	 */
	private ActivityController<ReportList> controller;

	/** Opens FilterDialog from the report's menu as the user does. */
	private FilterDialog open() {
		shadowOf(controller.get()).clickMenuItem(R.id.menu_filter);
		// The intent the menu started for a result is consumed here, so each open call needs its
		// own menu click.
		Intent intent = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(FilterDialog.class, intent).setup().get();
	}

	/** Clicks a button of the dialog and hands its result back to the resumed report. */
	private String confirm(FilterDialog dialog, int button) {
		dialog.findViewById(button).performClick();
		// Pausing first mirrors the platform order, where the result arrives before onResume, so
		// the report recalculates as it resumes.
		controller.pause();
		shadowOf(controller.get()).receiveResult(
				shadowOf(controller.get()).peekNextStartedActivity(), shadowOf(dialog).getResultCode(),
				shadowOf(dialog).getResultIntent());
		controller.resume();
		return shown();
	}

	private String shown() {
		return ((TextView) controller.get().findViewById(R.id.report_period)).getText() + "\n"
				+ ((TextView) controller.get().findViewById(R.id.report_text)).getText();
	}

	private static void pickDate(FilterDialog dialog, int button, int month, int day) {
		dialog.findViewById(button).performClick();
		PickerDialog picker = (PickerDialog) ShadowDialog.getLatestDialog();
		// GregorianCalendar months count from zero, so month 2 is March and month 3 is April.
		picker.getDatePicker().setDateTime(new GregorianCalendar(2024, month, day));
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posted work so the chosen date reaches the dialog before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void weekProjectClearMonthAndCustomChangeTheReport() {
		long alpha = ReportTest.twoProjectsTwoWeeks()[0];
		controller = Robolectric.buildActivity(ReportList.class).setup();
		// The unfiltered report text, kept to show that clearing the filter restores it exactly.
		String year = shown();

		FilterDialog dialog = open();
		dialog.findViewById(R.id.radio_week).performClick();
		((TextView) dialog.findViewById(R.id.week_entry)).setText("13");
		String text = confirm(dialog, R.id.ok_button);
		// Week 13 spans 2024-03-24 to 03-30 and holds the 4-hour Alpha day and the 10-hour Beta
		// day: 14 hours, shown as 12:00 worked plus 02:00 overtime.
		assertTrue(text, text.startsWith("2024-03-24 - 2024-03-30\nWorked: 12:00\nOvertime: 02:00\n"));
		assertTrue(text, text.contains("Total amount: 410.00\n") && text.contains("Billed: 425.20\nDays: 2\nRows: 2"));

		dialog = open();
		assertTrue(((RadioButton) dialog.findViewById(R.id.radio_week)).isChecked());
		assertEquals("13", ((TextView) dialog.findViewById(R.id.week_entry)).getText().toString());
		// a week result holds no month: the month list starts on the current month
		Calendar now = TimesheetUtils.getConfiguredCalendar(dialog);
		assertEquals(now.get(Calendar.MONTH), ((Spinner) dialog.findViewById(R.id.month_list)).getSelectedItemPosition());
		dialog.findViewById(R.id.project).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter projects = choice.getListView().getAdapter();
		int position = 0;
		// The order of the project list is not assumed; the row is found by Alpha's id.
		while (projects.getItemId(position) != alpha) {
			position++;
		}
		shadowOf(choice).clickOnItem(position);
		text = confirm(dialog, R.id.ok_button);
		assertTrue(text, text.contains("Worked: 04:00\nOvertime: 00:00\n") && text.contains("VAT rate: 19.0\n")
				&& text.contains("Billed: 95.20\nDays: 1\nRows: 1"));

		dialog = open();
		assertEquals("Alpha", ((TextView) dialog.findViewById(R.id.data)).getText().toString());
		dialog.findViewById(R.id.project_clear).performClick();
		assertEquals(year, confirm(dialog, R.id.clear_filter_button));

		dialog = open();
		dialog.findViewById(R.id.radio_month).performClick();
		((Spinner) dialog.findViewById(R.id.month_list)).setSelection(3);
		// The spinner position equals the zero-based month, as the current-month check above
		// shows, so position 3 is April, with 7 + 6 = 13 hours.
		text = confirm(dialog, R.id.ok_button);
		assertTrue(text, text.startsWith("04/2024\nWorked: 13:00\nOvertime: 00:00\n") && text.contains("Billed: 346.60\nDays: 2"));

		dialog = open();
		// a month result holds no week: the week entry starts on the current week
		assertEquals(String.valueOf(now.get(Calendar.WEEK_OF_YEAR)),
				((TextView) dialog.findViewById(R.id.week_entry)).getText().toString());
		dialog.findViewById(R.id.radio_custom).performClick();
		pickDate(dialog, R.id.from_button, 2, 26);
		pickDate(dialog, R.id.to_button, 3, 1);
		text = confirm(dialog, R.id.ok_button);
		// March 26 to April 1 takes the 10-hour Beta day and the 7-hour Alpha day: 17 hours, shown
		// as 15:00 plus 02:00 overtime.
		assertTrue(text, text.startsWith("2024-03-26 - 2024-04-01\nWorked: 15:00\nOvertime: 02:00\n") && text.contains("Billed: 496.60\nDays: 2"));
	}

	/** A month keeps to the chosen year; a custom range takes both ends and may cross the year. */
	@Test
	public void monthAndCustomRangeRules() {
		long alpha = ReportTest.twoProjectsTwoWeeks()[0];
		ReportTest.entry("2023-04-03", "08:00", "13:00", "0", alpha);
		ReportTest.entry("2025-01-02", "08:00", "10:00", "0", alpha);
		Timesheet timesheet = (Timesheet) RuntimeEnvironment.getApplication();

		ReportList.applyFilter(timesheet, timesheet, Activity.RESULT_OK,
				new Intent().putExtra("radioSelection", 1).putExtra("month", 3));
		ReportList.calculate(timesheet, timesheet);
		assertEquals(13 * 3600, timesheet.getWorkSeconds(), 0);
		assertEquals(2, timesheet.getRowCount());

		ReportList.applyFilter(timesheet, timesheet, Activity.RESULT_OK, new Intent().putExtra("radioSelection", 2)
				.putExtra("fromDateCustom", "2024-04-01").putExtra("toDateCustom", "2025-01-02"));
		ReportList.calculate(timesheet, timesheet);
		assertEquals(15 * 3600, timesheet.getWorkSeconds(), 0);
		assertEquals(394.2, timesheet.getBilledAmount(), 0.001);
		assertEquals(3, timesheet.getDayCount());
	}
}
