package com.melvarel.timesheet;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.melvarel.timesheet.database.TimesheetDbAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Builds the timesheet totals from time entries, project by project. Each project's column 3
 * chooses whether it is billed by total, per day, per week or at a flat rate.
 */
public class TimesheetCalculator {
	private Context context = null;
	/**
	 * This field is static, so each new calculator replaces the database for every instance.
	 */
	private static TimesheetDbAdapter database = null;
	private Timesheet timesheet = null;
	
	public TimesheetCalculator(Context context, TimesheetDbAdapter database, Timesheet timesheet) {
		this.context = context;
		TimesheetCalculator.database = database;
		this.timesheet = timesheet;
	}
	
	// Calculates hours based on projects rate and overtime rate and total up expenses
	public void calculate() {
		timesheet.resetTotals();
		// An id above 0 selects one project and 0 matches all of them. A negative id gives an
		// empty filter, and queryProjects decides what that means.
		String itemFilter = (timesheet.getFilterProjectId() > 0) ? 
				"_id = " + timesheet.getFilterProjectId(): 
				(timesheet.getFilterProjectId() == 0) ? 
				"_id like '%'": "";
		
		Cursor project = database.queryProjects(itemFilter);
		project.moveToFirst();
		
		if (timesheet.getFilterProjectId() > -1 && project.getCount() > 0) {
			String vatRate = String.valueOf(project.getDouble(7));
			timesheet.setVat(vatRate);
		} else {
			timesheet.setVat(context.getText(R.string.filter_all).toString());
		}
		
		while(!project.isAfterLast()) {
			// Projects with a column 3 value other than 0 to 3 add nothing to the totals.
			switch (project.getInt(3)) {
				case 0:
					calculateProjectTotal(project);
					break;
				case 1:
					calculatePerDayTotals(project);
					break;
				case 2:
					calculateWeeklyTotals(project);
					break;
				case 3:
					calculateFlatTotals(project);
					break;				
			}
			project.moveToNext();
		}
		
		project.close();
		
		// Update the counters.
		updateTotals();		
	}

	/**
	 * parseTimeToSeconds runs before the null check, so it must accept null. The target in column 10 is
	 * multiplied by the number of distinct dates counted with the same filter and values. Example:
	 * a target of 28800 s over 3 dates expects 86400 s, so 90000 s worked adds 3600 s, and a
	 * shortfall adds a negative amount.
	 */
	private void applyRemainder(int seconds, Cursor project, String totalFilterExtra, String[] args) {
		if (TimesheetUtils.parseTimeToSeconds(project.getString(10)) > 0 && project.getString(10) != null) {
			// Add the difference to the target
			int targetSeconds = TimesheetUtils.parseTimeToSeconds(project.getString(10)) * countRecordsByDate(totalFilterExtra, args);
			timesheet.addTargetDifferenceSeconds(seconds - targetSeconds);
		}
	}

	private void updateTotals() {
		// Both counters use getFilterClause. counterTwo counts distinct dates and counterOne counts
		// plain rows.
		timesheet.setDayCount(countRecordedDates(timesheet.getFilterClause()));		
		timesheet.setRowCount(countRecords(timesheet.getFilterClause()));
	}

	private int countRecords(String totalFilterExtra) {		
		return database.countTime(totalFilterExtra, null);
	}
	
	private int countRecordedDates(String totalFilterExtra) {
		return countRecordsByDate(totalFilterExtra, null);
	}
		
	private int countRecordsByDate(String totalFilterExtra, String[] args) {
		return database.countTime(totalFilterExtra, args, "date");
	}
	
	// Calculate for project type
	private void calculateProjectTotal(Cursor project) {
		ArrayList<String> values = new ArrayList<String>();
		
		// Clear the query values
		values.clear();
		
		// By Project
		values.add(String.valueOf(project.getLong(0)));
		
		// Only the first non-empty filter applies. A filter adds to the query values only when it
		// returns text, so the values stay in the same order as the placeholders after the project
		// id.
		String dateFilter = dateRangeFilter(values);
		
		// Fall back to month, custom range or year
		dateFilter = (dateFilter.equals("")) ? monthFilter(values): dateFilter;
		dateFilter = (dateFilter.equals("")) ? customRangeFilter(values): dateFilter;
		dateFilter = (dateFilter.equals("")) ? yearFilter(values): dateFilter;
		
		String totalFilterExtra = "project_id = ?" + dateFilter;
		
		// Create query values from array
		String filter = " and project_id = ?" + dateFilter + "))";
		String[] args = new String[values.size()];
		values.toArray(args);
				
		// Get the project information
		Cursor record = database.rawQuery(
				"select total(cast(seconds as real)), rate, ot_rate, ot_type, ot_level, date, vat, sum(expense),"
				+ " sum(mileage), sum(mileage) * mileage_rate, target from (select cast(seconds as real)-(cast(pause as"
				+ " real)*60) seconds, rate, ot_rate, ot_type, ot_level, date, vat, expense, mileage, mileage_rate, target from"
				+ " (select case when (leave<arrive) then (strftime('%s',date(date,'+1 day')||' '||leave||':00') -"
				+ " strftime('%s',date||' '||arrive||':00') ) when (leave>arrive) then"
				+ " (strftime('%s',date(date,'+0 day')||' '||leave||':00') -"
				+ " strftime('%s',date||' '||arrive||':00') ) end as seconds, ifnull(pause, 0) pause, rate, ot_rate,"
				+ " ot_type, ot_level, date, vat, ifnull(expense, 0) expense, ifnull(mileage, 0) mileage, mileage_rate, target from"
				+ " time t inner join project p on p._id = t.project_id " 
				+ filter, args);

		record.moveToFirst();
		
		int seconds = 0;
		while(!record.isAfterLast()) {
			addRowTotals(record);
			
			seconds += (int) record.getDouble(0);
			record.moveToNext();
		}
		
		// Rewinds so applyRemainder reads the target from the first row.
		record.moveToFirst();
		if (!record.isAfterLast()) {
			applyRemainder(seconds, record, totalFilterExtra, args);
		}
		
		record.close();
	}
	
	/**
	 * Rate is per hour and VAT is a percentage. Example: 5400 s at rate 20 gives 30, and 19 % VAT
	 * adds 5.7.
	 */
	private void addRowTotals(Cursor record) {
		// Add seconds worked
		timesheet.addWorkSeconds(record.getDouble(0));
		// Add regular amount
		double amount = (record.getDouble(0) / 60 / 60) * record.getDouble(1);
		timesheet.addNormalAmount(amount);
		// Add VAT
		timesheet.addVat(amount * (record.getDouble(6) / 100));
		// Add expenses
		timesheet.addExpense(record.getDouble(7));
		// Add mileage
		timesheet.addMileageDistance(record.getDouble(8));
		// Add mileage costs
		timesheet.addMileageAmount(record.getDouble(9));
		// Add expense VAT
		timesheet.addExpenseVat(record.getDouble(7) * (record.getDouble(6) / 100));
		// Add mileage VAT
		timesheet.addMileageVat(record.getDouble(9) * (record.getDouble(6) / 100));
	}
	
	// Calculate for daily rate
	private void calculatePerDayTotals(Cursor project) {
		ArrayList<String> values = new ArrayList<String>();	
		
		// Clear the query values
		values.clear();
		
		values.add(String.valueOf(project.getLong(0)));
		
		String dateFilter = dateRangeFilter(values);

		// Fall back to month, custom range or year
		dateFilter = (dateFilter.equals("")) ? monthFilter(values): dateFilter;
		dateFilter = (dateFilter.equals("")) ? customRangeFilter(values): dateFilter;
		dateFilter = (dateFilter.equals("")) ? yearFilter(values): dateFilter;
		
		String totalFilterExtra = "project_id = ?" + dateFilter;
		
		// Create query values from array
		String filter = " and project_id = ?" + dateFilter + "))";
		String[] args = new String[values.size()];
		values.toArray(args);
				
		// Get the time information grouped by date
		Cursor record = database.rawQuery(
				"select total(cast(seconds as real)), rate, ot_rate, ot_type, ot_level, date, vat, sum(expense),"
				+ " sum(mileage), sum(mileage) * mileage_rate, target from (select cast(seconds as real)-(cast(pause as"
				+ " real)*60) seconds, rate, ot_rate, ot_type, ot_level, date, vat, expense, mileage, mileage_rate, target from"
				+ " (select case when (leave<arrive) then (strftime('%s',date(date,'+1 day')||' '||leave||':00') -"
				+ " strftime('%s',date||' '||arrive||':00') ) when (leave>arrive) then"
				+ " (strftime('%s',date(date,'+0 day')||' '||leave||':00') -"
				+ " strftime('%s',date||' '||arrive||':00') ) end as seconds, ifnull(pause, 0) pause, rate, ot_rate,"
				+ " ot_type, ot_level, date, vat, ifnull(expense, 0) expense, ifnull(mileage, 0) mileage, mileage_rate, target from"
				+ " time t inner join project p on p._id = t.project_id " 
				+ filter
				+ " group by date", args);

		record.moveToFirst();
		
		int seconds = 0;
		while(!record.isAfterLast()) {
			applyDailyOvertime(record);
			
			seconds += (int) record.getDouble(0);
			record.moveToNext();
		}
		
		record.moveToFirst();
		if (!record.isAfterLast()) {
			applyRemainder(seconds, record, totalFilterExtra, args);
		}
		
		record.close();
	}

	private void applyDailyOvertime(Cursor record) {
		// Example: a threshold of 28800 s and a 36000 s day bill 28800 s at rate and 7200 s at
		// ot_rate, with VAT charged on both.
		if (record.getDouble(0) > TimesheetUtils.parseTimeToSeconds(record.getString(4))) {
			// Add seconds worked
			timesheet.addWorkSeconds(TimesheetUtils.parseTimeToSeconds(record.getString(4)));
			// Add overtime seconds
			timesheet.addOvertimeSeconds(record.getDouble(0) - TimesheetUtils.parseTimeToSeconds(record.getString(4)));
			// Add regular amount
			double amount = (TimesheetUtils.parseTimeToSeconds(record.getString(4)) / 60.0 / 60.0) * record.getDouble(1);
			timesheet.addNormalAmount(amount);
			// Add overtime amount
			double overtimeAmount = ((record.getDouble(0) / 60 / 60) - (TimesheetUtils.parseTimeToSeconds(record.getString(4)) / 60.0 / 60.0)) * record.getDouble(2);
			timesheet.addOvertimeAmount(overtimeAmount);
			// Add VAT
			timesheet.addVat((amount + overtimeAmount) * (record.getDouble(6) / 100));
		} else {
			// Add seconds worked
			timesheet.addWorkSeconds(record.getDouble(0));
			// Add regular amount
			double amount = (record.getDouble(0) / 60 / 60) * record.getDouble(1);
			timesheet.addNormalAmount(amount);
			// Add VAT
			timesheet.addVat(amount * (record.getDouble(6) / 100));
		}
		
		// Add expenses
		timesheet.addExpense(record.getDouble(7));
		// Add mileage
		timesheet.addMileageDistance(record.getDouble(8));
		// Add mileage costs
		timesheet.addMileageAmount(record.getDouble(9));
		// Add expense VAT
		timesheet.addExpenseVat(record.getDouble(7) * (record.getDouble(6) / 100));
		// Add mileage VAT
		timesheet.addMileageVat(record.getDouble(9) * (record.getDouble(6) / 100));
	}
	
	// Calculate for weekly rate
	private void calculateWeeklyTotals(Cursor project) {
		// The date filter only sets the first and last weeks. Each week is then queried by its own
		// bounds, so a week at the edge of the range counts every entry in that week.
		String start = null;
		String end = null;
		ArrayList<String> values = new ArrayList<String>();	
		String dateFilter, totalFilterExtra;
		dateFilter = totalFilterExtra = "";

		// Clear the query values
		values.clear();
		
		values.add(String.valueOf(project.getLong(0)));
		
		dateFilter = dateRangeFilter(values);
		
		// Fall back to month, custom range or year
		dateFilter = (dateFilter.equals("")) ? monthFilter(values): dateFilter;
		dateFilter = (dateFilter.equals("")) ? customRangeFilter(values): dateFilter;		
		dateFilter = (dateFilter.equals("")) ? yearFilter(values): dateFilter;
		// Starts with " and" because it is attached to the join's on clause, and has no "))"
		// because the query below has no subselects.
		totalFilterExtra += " and project_id = ?" + dateFilter;
		
		// Create query values from array
		String filter = totalFilterExtra;
		String[] args = new String[values.size()];
		values.toArray(args);

		// Get the oldest and most recent date
		Cursor record = database.rawQuery(
				"select min(date) as min_date, max(date) as max_date from time t inner"
				+ " join project p on p._id = project_id " + filter, args);
		
		record.moveToFirst();
		
		while(!record.isAfterLast()) {
			start = record.getString(0);
			end = record.getString(1);
			
			record.moveToNext();
		}
		
		record.close();

		// When no entries match, min and max are null, so there are no weeks and this project adds
		// nothing.
		List<String[][]> weeks = (start != null && end != null) ? 
				weeksBetween(start, end) : new ArrayList<String[][]>();
		
		for (String[][] week : weeks) {
			// Clear the query values
			values.clear();
			
			// Select project for current week
			values.add(String.valueOf(project.getLong(0)));
			// The week's start and end dates from getWeekDates bind to the two placeholders of
			// "date between ? and ?".
			values.add(week[0][1]);
			values.add(week[0][2]);
			
			// Create query values from array
			args = new String[values.size()];
			values.toArray(args);
			
			Cursor records = database.rawQuery("select total(cast(seconds as real)) from (select cast(seconds as real)-"
					+ "(cast(pause as real)*60) seconds from (select case when (leave<arrive) then"
					+ " (strftime('%s',date(date,'+1 day')||' '||leave||':00') - "
					+ "strftime('%s',date||' '||arrive||':00') ) when (leave>arrive) then"
					+ " (strftime('%s',date(date,'+0 day')||' '||leave||':00') - "
					+ "strftime('%s',date||' '||arrive||':00') ) end as seconds, ifnull(pause, 0) pause from time t inner"
					+ " join project p on p._id = t.project_id "
					+ "and project_id = ? and date between ? and ?"
					+ ")) ", args);

			records.moveToFirst();
			
			while(!records.isAfterLast()) {
				calculateWeek(args, records.getDouble(0));
				records.moveToNext();
			}
			
			records.close();		
		}
	}

	/**
	 * seconds is the whole week's total, so ot_level is compared as a weekly threshold. The query
	 * is repeated only to read the rates, VAT and expenses.
	 */
	private void calculateWeek(String[] args, double seconds) {
		Cursor weekly = database.rawQuery("select total(cast(seconds as real)), rate, ot_rate, ot_type, ot_level, date, vat,"
				+ " sum(expense), sum(mileage), sum(mileage) * mileage_rate, target from (select cast(seconds as real)-(cast(pause"
				+ " as real)*60) seconds, rate, ot_rate, ot_type, ot_level, date, vat, expense, mileage, mileage_rate, target from"
				+ " (select case when (leave<arrive) then (strftime('%s',date(date,'+1 day')||' '||leave||':00') -"
				+ " strftime('%s',date||' '||arrive||':00') ) when (leave>arrive) then "
				+ "(strftime('%s',date(date,'+0 day')||' '||leave||':00') - "
				+ "strftime('%s',date||' '||arrive||':00') ) end as seconds, ifnull(pause, 0) pause, rate, ot_rate,"
				+ " ot_type, ot_level, date, vat, ifnull(expense, 0) expense, ifnull(mileage, 0) mileage, mileage_rate,"
				+ " target from time t inner join"
				+ " project p on p._id = t.project_id " 
				+ "and project_id = ? and date between ? and ?"
				+ ")) "
				, args);

		weekly.moveToFirst();
		
		int workedSeconds = 0;
		while(!weekly.isAfterLast()) {
			if (seconds > TimesheetUtils.parseTimeToSeconds(weekly.getString(4))) {
				// Add seconds worked
				timesheet.addWorkSeconds(TimesheetUtils.parseTimeToSeconds(weekly.getString(4)));
				// Add overtime seconds
				timesheet.addOvertimeSeconds(seconds - TimesheetUtils.parseTimeToSeconds(weekly.getString(4)));
				// Add regular amount
				double amount = (TimesheetUtils.parseTimeToSeconds(weekly.getString(4)) / 60.0 / 60.0) * weekly.getDouble(1);
				timesheet.addNormalAmount(amount);
				// Add overtime amount
				double overtimeAmount = ((seconds / 60 / 60) - (TimesheetUtils.parseTimeToSeconds(weekly.getString(4)) / 60.0 / 60.0)) * weekly.getDouble(2);
				timesheet.addOvertimeAmount(overtimeAmount);
				// Add VAT
				timesheet.addVat((amount + overtimeAmount) * (weekly.getDouble(6) / 100));
			} else {
				// Add seconds worked
				timesheet.addWorkSeconds(seconds);
				// Add regular amount
				double amount = (seconds / 60 / 60) * weekly.getDouble(1);
				timesheet.addNormalAmount(amount);
				// Add VAT
				timesheet.addVat(amount * (weekly.getDouble(6) / 100));
			}
			
			// Add expenses
			timesheet.addExpense(weekly.getDouble(7));
			// Add mileage
			timesheet.addMileageDistance(weekly.getDouble(8));
			// Add mileage costs
			timesheet.addMileageAmount(weekly.getDouble(9));
			// Add expense VAT
			timesheet.addExpenseVat(weekly.getDouble(7) * (weekly.getDouble(6) / 100));
			// Add mileage VAT
			timesheet.addMileageVat(weekly.getDouble(9) * (weekly.getDouble(6) / 100));
			
			// Add work seconds for remainder calculation
			workedSeconds += (int) weekly.getDouble(0);
			weekly.moveToNext();
		}

		weekly.moveToFirst();
		if (!weekly.isAfterLast()) {
			// Uses the week bounds, so the target is multiplied by the number of days recorded in
			// that week.
			applyRemainder(workedSeconds, weekly, "project_id = ? and date between ? and ?", args);
		}
		
		weekly.close();
	}

	// Calculate for flat rate
	private void calculateFlatTotals(Cursor project) {
		ArrayList<String> values = new ArrayList<String>();
		
		// Clear the query values
		values.clear();
		
		values.add(String.valueOf(project.getLong(0)));
		
		String dateFilter = dateRangeFilter(values);

		// Fall back to month, custom range or year
		dateFilter = (dateFilter.equals("")) ? monthFilter(values): dateFilter;
		dateFilter = (dateFilter.equals("")) ? customRangeFilter(values): dateFilter;		
		dateFilter = (dateFilter.equals("")) ? yearFilter(values): dateFilter;
		
		String totalFilterExtra = "project_id = ?" + dateFilter;
		
		// Create query values from array
		String filter = " and project_id = ?" + dateFilter + "))";
		String[] args = new String[values.size()];
		values.toArray(args);
				
		// Get the project information
		Cursor record = database.rawQuery(
				"select total(cast(seconds as real)), rate, ot_rate, ot_type, ot_level, date, vat, sum(expense),"
				+ " sum(mileage), sum(mileage) * mileage_rate, target from (select cast(seconds as real)-(cast(pause as"
				+ " real)*60) seconds, rate, ot_rate, ot_type, ot_level, date, vat, expense, mileage, mileage_rate, target from"
				+ " (select case when (leave<arrive) then (strftime('%s',date(date,'+1 day')||' '||leave||':00') -"
				+ " strftime('%s',date||' '||arrive||':00') ) when (leave>arrive) then"
				+ " (strftime('%s',date(date,'+0 day')||' '||leave||':00') -"
				+ " strftime('%s',date||' '||arrive||':00') ) end as seconds, ifnull(pause, 0) pause, rate, ot_rate,"
				+ " ot_type, ot_level, date, vat, ifnull(expense, 0) expense, ifnull(mileage, 0) mileage, mileage_rate, target from"
				+ " time t inner join project p on p._id = t.project_id " 
				+ filter, args);

		record.moveToFirst();
		
		int seconds = 0;
		while(!record.isAfterLast()) {
			applyFlatRow(record, totalFilterExtra, args);
			
			seconds += (int) record.getDouble(0);
			record.moveToNext();
		}
		
		record.moveToFirst();
		if (!record.isAfterLast()) {
			applyRemainder(seconds, record, totalFilterExtra, args);
		}
		
		record.close();
	}
	
	/**
	 * Rate is charged per recorded date, not per hour: rate 150 over 4 dates gives 600. The count
	 * is run again for every row.
	 */
	private void applyFlatRow(Cursor record, String filter, String[] args) {
		// Add seconds worked
		timesheet.addWorkSeconds(record.getDouble(0));
		// Add rate per recorded day
		double amount = (record.getDouble(1) * countRecordsByDate(filter, args));
		timesheet.addNormalAmount(amount);
		// Add VAT
		timesheet.addVat(amount * (record.getDouble(6) / 100));		
		// Add expenses
		timesheet.addExpense(record.getDouble(7));
		// Add mileage
		timesheet.addMileageDistance(record.getDouble(8));
		// Add mileage costs
		timesheet.addMileageAmount(record.getDouble(9));
		// Add expense VAT
		timesheet.addExpenseVat(record.getDouble(7) * (record.getDouble(6) / 100));
		// Add mileage VAT
		timesheet.addMileageVat(record.getDouble(9) * (record.getDouble(6) / 100));
	}
	
	/**
	 * getFilterMode selects the mode: 0 for a date range, 1 for a month, 2 for a custom range.
	 * getTaskClause is added as raw SQL after the placeholders, so it must contain no "?" or the
	 * values bind to the wrong placeholders.
	 */
	private String dateRangeFilter(ArrayList<String> values) {
		String dateFilter = "";
		// Select by date range
		if (timesheet.getFilterWeek() > -1 && timesheet.getFilterMode() == 0) {
			dateFilter += " and date between ? and ?" + timesheet.getTaskClause();
			values.add(timesheet.getWeekFromDate());
			values.add(timesheet.getWeekToDate());
		}
		return dateFilter;
	}

	private String monthFilter(ArrayList<String> values) {
		String dateFilter = "";
		// Select by month
		if (timesheet.getFilterMonth() > -1 && timesheet.getFilterMode() == 1) {
			dateFilter += " and strftime('%m', date) = ?"
					+ " and strftime('%Y', date) = ?"
					+ timesheet.getTaskClause();
			values.add(TimesheetUtils.addAndPadNumber(timesheet.getFilterMonth(), 1));
			values.add(String.valueOf(timesheet.getFilterYear()));
		}
		return dateFilter;
	}

	private String customRangeFilter(ArrayList<String> values) {
		String dateFilter = "";
		// Select by custom date range
		if (timesheet.getFilterCustom() > -1 && timesheet.getFilterMode() == 2) {
			dateFilter += " and date between ? and ?" + timesheet.getTaskClause();
			values.add(timesheet.getCustomFromDate());
			values.add(timesheet.getCustomToDate());
		}
		return dateFilter;
	}

	/**
	 * Used only when the range, month and custom indices are all -1.
	 */
	private String yearFilter(ArrayList<String> values) {
		String dateFilter = "";
		// Select by year
		if (!String.valueOf(timesheet.getFilterYear()).equals("") 
				&& timesheet.getFilterWeek() == -1
				&& timesheet.getFilterMonth() == -1
				&& timesheet.getFilterCustom() == -1
				) {
			dateFilter += " and strftime('%Y', date) = ?" + timesheet.getTaskClause();
			values.add(String.valueOf(timesheet.getFilterYear()));
		}		
		return dateFilter;
	}
	
	/**
	 * Both preferences are stored as strings and parsed as ints, defaulting to "1". Text that is
	 * not a number throws NumberFormatException. The dates must be yyyy-MM-dd, because fields are
	 * cut out by fixed positions.
	 */
	@SuppressWarnings("deprecation")
	private List<String[][]> weeksBetween(String fromDate, String toDate) {
		List<String[][]> weeks = new ArrayList<String[][]>();

		// Locale specific values for first day of week
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		int minimalDaysInFirstWeek = Integer.parseInt(preferences.getString(
				context.getString(R.string.key_week_number_preference), 
				"1"));
		int firstDayOfWeek = Integer.parseInt(preferences.getString(
				context.getString(R.string.key_week_day_preference), 
				"1"));

		int startDay = 0;
		int endDay = 0;
		Locale locale = Locale.getDefault();

		Calendar fromCalendar = Calendar.getInstance(locale);
		fromCalendar.setFirstDayOfWeek(firstDayOfWeek);
		fromCalendar.setMinimalDaysInFirstWeek(minimalDaysInFirstWeek);
	
		fromCalendar.set(Calendar.YEAR, Integer.parseInt(fromDate.substring(0, 4)));
		fromCalendar.set(Calendar.MONTH, Integer.parseInt(fromDate.substring(5, 7)) - 1);
		fromCalendar.set(Calendar.DATE, Integer.parseInt(fromDate.substring(8, 10)));

		startDay = fromCalendar.getFirstDayOfWeek();

		// Moves back to the first day of the week. With Monday (2) first, a Thursday (5) moves
		// back 3 days. A Sunday (1) moves back 7 - 2 + 1 = 6 days.
		if (startDay < fromCalendar.get(Calendar.DAY_OF_WEEK)) {
			int difference = fromCalendar.get(Calendar.DAY_OF_WEEK) - startDay;
			fromCalendar.add(Calendar.DATE, -difference);
		} else if (startDay > fromCalendar.get(Calendar.DAY_OF_WEEK)) {
			int difference = 7 - startDay + fromCalendar.get(Calendar.DAY_OF_WEEK);
			fromCalendar.add(Calendar.DATE, -difference);
		}

		int fromWeek = fromCalendar.get(Calendar.WEEK_OF_YEAR);

		// Create a Calendar to represent the ending time
		Calendar toCalendar = Calendar.getInstance(locale);
		toCalendar.setFirstDayOfWeek(firstDayOfWeek);
		toCalendar.setMinimalDaysInFirstWeek(minimalDaysInFirstWeek);

		toCalendar.set(Calendar.YEAR, Integer.parseInt(toDate.substring(0, 4)));
		toCalendar.set(Calendar.MONTH, Integer.parseInt(toDate.substring(5, 7)) - 1);
		toCalendar.set(Calendar.DATE, Integer.parseInt(toDate.substring(8, 10)));

		endDay = toCalendar.getFirstDayOfWeek();

		if (endDay < toCalendar.get(Calendar.DAY_OF_WEEK)) {
			int difference = toCalendar.get(Calendar.DAY_OF_WEEK) - endDay;
			toCalendar.add(Calendar.DATE, -difference);
		} else if (endDay > toCalendar.get(Calendar.DAY_OF_WEEK)) {
			int difference = 7 - endDay + toCalendar.get(Calendar.DAY_OF_WEEK);
			toCalendar.add(Calendar.DATE, -difference);
		}

		int toWeek = toCalendar.get(Calendar.WEEK_OF_YEAR);

		GregorianCalendar gregFrom = new GregorianCalendar();
		gregFrom.setFirstDayOfWeek(firstDayOfWeek);
		gregFrom.setMinimalDaysInFirstWeek(minimalDaysInFirstWeek);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date toDateTime = null;
		Date fromDateTime = null;
		// A parse failure is only logged. The date then stays null, and setTime below throws.
		try {
		  fromDateTime = dateFormat.parse(fromDate);
		  toDateTime = dateFormat.parse(toDate);
		} catch(ParseException e) {
		  Log.e("Calculation", e.getMessage(), e);
		} // parse input

		gregFrom.setTime(fromDateTime);
		
		// The loop includes the week that contains toDate, because the comparison is made on whole
		// days.
		while ((gregFrom.getTime().before(toDateTime) || truncateToDay(gregFrom.getTime()).equals(truncateToDay(toDateTime))) && fromDate != toDate) {
			String[][] weekYear = new String[1][3];
			int weekNumber = gregFrom.get(Calendar.WEEK_OF_YEAR);
	        int year = gregFrom.get(Calendar.YEAR);
	        
	        if (year == 2013) {
	        	year = (fromWeek >= toWeek && weekNumber == 1) ? gregFrom.get(Calendar.YEAR) + 1 : gregFrom.get(Calendar.YEAR);
	        } else if (year == 2014) {
	        	year = (fromWeek <= toWeek) ? gregFrom.get(Calendar.YEAR) : gregFrom.get(Calendar.YEAR);
	        } else {
	        	year = gregFrom.get(Calendar.YEAR);				
	        }
	        
			// The week holding gregFrom's day: late December can be week 1 of the next year,
			// which the week number and calendar year would place a year back.
			String[] dates = TimesheetUtils.getWeekRange(context, dateFormat.format(gregFrom.getTime()));

			weekYear[0][0] = String.valueOf(gregFrom.get(Calendar.WEEK_OF_YEAR));
			weekYear[0][1] = dates[0];
			weekYear[0][2] = dates[1];
			
			weeks.add(weekYear);
			
			// Sets the date to midnight on the week's first day, then adds a week. Each pass
			// therefore starts the next week whatever day gregFrom was on.
			Calendar cal = Calendar.getInstance();
			cal.set(
					Integer.parseInt(dates[0].substring(0, 4)),
					Integer.parseInt(dates[0].substring(5, 7)) - 1,
					Integer.parseInt(dates[0].substring(8, 10)),
					0, 0, 0);
			gregFrom.setTime(cal.getTime());
			gregFrom.add(Calendar.WEEK_OF_YEAR, 1);
		}

		return weeks;
	}
	
	/**
	 * Clears the time fields in the default time zone so that two dates compare by day alone.
	 */
	private Date truncateToDay(Date date){
	    Calendar c=Calendar.getInstance();
	    c.setTime(date);
	    c.set(Calendar.HOUR_OF_DAY, 0);
	    c.set(Calendar.MINUTE, 0);
	    c.set(Calendar.SECOND, 0);
	    c.set(Calendar.MILLISECOND, 0);
	    return c.getTime();
	}

}
