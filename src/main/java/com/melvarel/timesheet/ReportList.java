/*
 * Shows the report tab: on each resume it recalculates the totals for the current filter and
 * writes them as one text block under the period label. calculate is the shared entry point that
 * MainMenu also uses before exports: initFilter replays the stored filter through applyFilter,
 * then the calculator runs, the result is saved and the widgets are told to refresh. applyFilter
 * turns a filter-dialog result into the filter fields and SQL clauses kept on Timesheet, which the
 * calculator, the CSV export and the time list read. Menu callbacks and activity results are
 * passed to MainMenu.
 */
package com.melvarel.timesheet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.melvarel.timesheet.filter.FilterKind;
import com.melvarel.timesheet.filter.QueryFilter;

/**
 * The report tab: the totals that TimesheetCalculator leaves on the Timesheet object for the
 * current filter.
 */
public class ReportList extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locale and theme are set before setContentView, since they only apply to views inflated
		// afterwards.
		TimesheetUtils.applyLocale(getBaseContext());
		setTheme(TimesheetUtils.getThemeResource(this));
		setContentView(R.layout.report_list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Completes a cloud login started from the menu on any tab.
		MainMenu.onResume();
		Timesheet timesheet = (Timesheet) getApplication();
		// Recalculated on each resume, so edits made on other tabs or a new filter show at once.
		calculate(this, timesheet);
		boolean decimal = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean(getString(R.string.key_time_format_preference), false);
		String text = getString(R.string.report_worked) + ": " + hours(timesheet.getWorkSeconds(), decimal)
				+ "\n" + getString(R.string.report_overtime) + ": " + hours(timesheet.getOvertimeSeconds(), decimal)
				+ "\n" + getString(R.string.report_total_hours) + ": " + hours(timesheet.getTotalWorkSeconds(), decimal)
				+ "\n" + getString(R.string.report_normal_amount) + ": " + TimesheetUtils.formatAmount(timesheet.getNormalAmount())
				+ "\n" + getString(R.string.report_overtime_amount) + ": " + TimesheetUtils.formatAmount(timesheet.getOvertimeAmount())
				+ "\n" + getString(R.string.report_total_amount) + ": " + TimesheetUtils.formatAmount(timesheet.getTotalAmount())
				+ "\n" + getString(R.string.report_expense) + ": " + TimesheetUtils.formatAmount(timesheet.getExpense())
				+ "\n" + getString(R.string.report_mileage) + ": " + TimesheetUtils.formatAmount(timesheet.getMileageDistance())
				+ "\n" + getString(R.string.report_mileage_amount) + ": " + TimesheetUtils.formatAmount(timesheet.getMileageAmount())
				+ "\n" + getString(R.string.report_vat_rate) + ": " + timesheet.getVat()
				+ "\n" + getString(R.string.report_total_vat) + ": " + TimesheetUtils.formatAmount(timesheet.getTotalVat())
				+ "\n" + getString(R.string.report_billed) + ": " + TimesheetUtils.formatAmount(timesheet.getBilledAmount())
				+ "\n" + getString(R.string.report_days) + ": " + timesheet.getDayCount()
				+ "\n" + getString(R.string.report_rows) + ": " + timesheet.getRowCount()
				+ "\n" + getString(R.string.report_target) + ": " + hours(timesheet.getTargetDifferenceSeconds(), decimal);
		((TextView) findViewById(R.id.report_period)).setText(timesheet.getPeriodLabel());
		((TextView) findViewById(R.id.report_text)).setText(text);
	}

	/**
	 * Decimal mode gives hours, e.g. 5400 seconds gives 1.5; otherwise the seconds are cast to
	 * int, dropping any fraction, and formatted by formatSeconds.
	 */
	private static String hours(double seconds, boolean decimal) {
		return decimal ? TimesheetUtils.formatAmount(seconds / 60 / 60)
				: TimesheetUtils.formatSeconds((int) seconds);
	}

	/**
	 * Runs the calculator over the current filter, saves the result for the widgets and asks them
	 * to refresh.
	 */
	public static void calculate(Context context, Timesheet timesheet) {
		// The filter goes first because the calculator reads the clauses it writes; the expense
		// and mileage settings are applied before the calculation for the same reason.
		initFilter(context, timesheet);
		TimesheetUtils.applyExpenseMileageSettings(context, timesheet);
		new TimesheetCalculator(context, ProjectStore.getAdapter(), timesheet).calculate();
		// Saved for the widgets, which are then asked to refresh.
		TimesheetUtils.saveObject(context, timesheet);
		TimesheetUtils.sendWidgetRefresh(context);
	}

	/** Applies the last filter result again (the year filter at first), so a new year counts. */
	public static void initFilter(Context context, Timesheet timesheet) {
		Bundle extras = timesheet.getExtras();
		// No stored extras means null data, which applyFilter treats as the year filter; otherwise
		// the last result is replayed as RESULT_OK.
		applyFilter(context, timesheet, RESULT_OK, extras == null ? null : new Intent().putExtras(extras));
	}

	/**
	 * Puts the result of FilterDialog on the filter fields that the calculator, the CSV export
	 * and the time list read. Result code 1 clears the date mode back to the year.
	 */
	public static void applyFilter(Context context, Timesheet timesheet, int resultCode, Intent data) {
		// Mode -1 means the whole year; from the branches below, 0 is week, 1 is month and 2 is a
		// custom range. Result code 1 or missing data forces -1.
		int mode = (resultCode == 1 || data == null) ? -1 : data.getIntExtra("radioSelection", -1);
		String year = PreferenceManager.getDefaultSharedPreferences(context).getString(
				context.getString(R.string.key_year_preference), TimesheetUtils.getCurrentYear());
		// The extras are stored whatever the result code, so initFilter replays this data next
		// time.
		timesheet.setExtras(data == null ? null : data.getExtras());
		timesheet.setFilterMode(mode);
		// Week, month and custom are reset first so a mode from an earlier result cannot linger;
		// parseInt throws if the year preference is not a number.
		timesheet.setFilterWeek(-1);
		timesheet.setFilterMonth(-1);
		timesheet.setFilterCustom(-1);
		timesheet.setFilterYear(Integer.parseInt(year));
		String from = null;
		String to = null;
		// Mode 0 can only come from non-null data; without a week extra, from stays null and the
		// year clause below is used.
		if (mode == 0 && data.hasExtra("week")) {
			timesheet.setFilterWeek(data.getIntExtra("week", 0));
			from = data.getStringExtra("fromDateWeek");
			to = data.getStringExtra("toDateWeek");
			timesheet.setWeekFromDate(from);
			timesheet.setWeekToDate(to);
		} else if (mode == 2) {
			// 0 marks the custom range as active, in place of the -1 set above.
			timesheet.setFilterCustom(0);
			from = data.getStringExtra("fromDateCustom");
			to = data.getStringExtra("toDateCustom");
			timesheet.setCustomFromDate(from);
			timesheet.setCustomToDate(to);
		}
		// {t} marks where a table prefix goes; it is replaced at the end, so one clause serves
		// both the plain and the joined query.
		String dateClause;
		String period = String.valueOf(timesheet.getFilterYear());
		if (from != null) {
			period = from + " - " + to;
			// Both ends are quoted with sqlEscapeString; the range includes both ends, since SQL
			// between is inclusive.
			dateClause = "{t}date between " + DatabaseUtils.sqlEscapeString(from) + " and "
					+ DatabaseUtils.sqlEscapeString(to);
		} else if (mode == 1) {
			timesheet.setFilterMonth(data.getIntExtra("month", 0));
			// Matches rows by two-digit month and four-digit year taken from the date column
			// through strftime.
			dateClause = "strftime('%m', {t}date) = '" + TimesheetUtils.addAndPadNumber(timesheet.getFilterMonth(), 1)
					+ "' and strftime('%Y', {t}date) = '" + timesheet.getFilterYear() + "'";
			period = TimesheetUtils.addAndPadNumber(timesheet.getFilterMonth(), 1) + "/" + period;
		} else {
			dateClause = "strftime('%Y', {t}date) = '" + timesheet.getFilterYear() + "'";
		}
		// Missing data gives an empty filter, whose criteria are null, so there is then no project
		// or task clause.
		QueryFilter filter = (data == null) ? QueryFilter.empty() : QueryFilter.fromIntent(data);
		QueryFilter.Criterion project = filter.getCriterion(FilterKind.PROJECT);
		QueryFilter.Criterion task = filter.getCriterion(FilterKind.TASK);
		// -1 stands for no project filter.
		timesheet.setFilterProjectId(project == null ? -1 : project.firstValueAsLong());
		// The period labels the report, the CSV and the widgets; the project names the widget.
		timesheet.setPeriodLabel(period);
		// With a project criterion the account name is that project's title; otherwise it is the
		// "all" label.
		timesheet.setAccountName(project == null ? context.getString(R.string.filter_all)
				: ProjectStore.getAdapter().getProject(timesheet.getFilterProjectId()).getTitle());
		// Unlike the clauses below, this one never has the {t} prefix; it is empty without a task
		// and otherwise starts with " and ".
		timesheet.setTaskClause(task == null ? "" : " and task_id = " + task.firstValueAsLong());
		String projectClause = project == null ? "" : " and {t}project_id = " + timesheet.getFilterProjectId();
		String taskClause = task == null ? "" : " and {t}task_id = " + task.firstValueAsLong();
		// Example: a year clause plus project 5 gives "...{t}date) = '...' and {t}project_id = 5".
		String clause = dateClause + projectClause + taskClause;
		// The example above becomes "... and project_id = 5" here and "where ... and t.project_id
		// = 5" for the where clause.
		timesheet.setFilterClause(clause.replace("{t}", ""));
		timesheet.setWhereClause("where " + clause.replace("{t}", "t."));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A filter result is applied here, and the onResume that follows recalculates with it.
		MainMenu.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return MainMenu.onCreateOptionsMenu(this, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Falls back to the superclass when MainMenu does not handle the item.
		return MainMenu.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
	}
}
