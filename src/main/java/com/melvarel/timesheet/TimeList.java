/*
 * Lists the time table joined to its projects through one raw SQL query, limited by the
 * application's filter clause and ordered by the clause for the current view mode. Mode 0 gives
 * one row per entry; modes 1 to 4 sum each project's entries per day, week, month or year.
 * Deleting a row in a grouped mode removes every entry that the row sums up, and the list is then
 * reloaded.
 */
package com.melvarel.timesheet;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.melvarel.timesheet.adapter2.TimeRowCursorAdapter;
import com.melvarel.timesheet.database.TimesheetDbAdapter;

/**
 * The time tab: lists the time rows limited by the current filter, one row per entry in view
 * mode 0 and one row per project and day, week, month or year in view modes 1 to 4.
 */
public class TimeList extends TabListActivity {

	/** Worked seconds of a row: over midnight when leave is earlier, less the pause in minutes. */
	private static final String SECONDS = "ifnull(case when (leave<arrive) then"
			+ " (strftime('%s',date(date,'+1 day')||' '||leave||':00') - strftime('%s',date||' '||arrive||':00'))"
			+ " when (leave>arrive) then (strftime('%s',date||' '||leave||':00') - strftime('%s',date||' '||arrive||':00'))"
			+ " end, 0) - ifnull(pause, 0) * 60";

	/** Grouping of view modes 1 to 4. */
	private static final String[] GROUPS = { "", "t.date", "t.week", "strftime('%Y-%m', t.date)",
			"strftime('%Y', t.date)" };

	public TimeList() {
		super(R.layout.time_list, TimeEntry.class, "timeId");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so that any cursor the base class loads there already sees
		// the filter.
		ReportList.initFilter(this, (Timesheet) getApplication());
		super.onCreate(savedInstanceState);
	}

	@Override
	protected Cursor loadCursor() {
		int mode = ((Timesheet) getApplication()).getViewMode();
		// Worked seconds come from the SECONDS expression: arrive 22:00, leave 06:00 and pause 30
		// give 28800 minus 1800, so 27000. Equal arrive and leave give 0 less the pause. In
		// grouped modes the row id is the smallest entry id of the group, the fields that cannot
		// be summed are blank and cnt counts the entries.
		String columns = (mode == 0)
				? "t._id, t.date, t.arrive, t.leave, t.pause, t.comment, t.expense, t.mileage, t.task_id, "
						+ SECONDS + " seconds, p.ot_type, p.ot_level, p.color, p.title, 1 cnt"
				: "min(t._id) _id, min(t.date) date, '' arrive, '' leave, sum(ifnull(t.pause, 0)) pause,"
						+ " max(t.comment) comment, '' expense, '' mileage, 0 task_id, sum(" + SECONDS + ") seconds,"
						+ " p.ot_type, p.ot_level, p.color, p.title, count(*) cnt";
		// The filter clause follows "where" directly, so it must be a complete condition. GROUPS
		// is indexed by mode, and mode 1 groups by project and t.date. The order clause is
		// appended to the outer select * over the inner query.
		String sql = "select * from (select " + columns
				+ " from time t inner join project p on p._id = t.project_id where "
				+ ((Timesheet) getApplication()).getFilterClause()
				+ (mode == 0 ? "" : " group by t.project_id, " + GROUPS[mode]) + ")"
				+ TimesheetUtils.getTimesheetOrderClause(this, mode);
		return ProjectStore.getAdapter().rawQuery(sql, null);
	}

	@Override
	protected ListAdapter createAdapter(Cursor c) {
		return TimeRowCursorAdapter.newInstance(this, c, new String[] { "arrive", "leave", "comment" },
				new int[] { R.id.arrive, R.id.leave, R.id.comment }, (Timesheet) getApplication());
	}

	@Override
	protected void onDeleteEntry(int position, long id) {
		Timesheet timesheet = (Timesheet) getApplication();
		TimesheetDbAdapter db = ProjectStore.getAdapter();
		// In modes 1 to 4, id is the group's min(t._id), and the application object is passed
		// along with it.
		switch (timesheet.getViewMode()) {
		case 1:
			db.deleteProjectDayEntries(id, timesheet);
			break;
		case 2:
			db.deleteProjectWeekEntries(id, timesheet);
			break;
		case 3:
			db.deleteProjectMonthEntries(id, timesheet);
			break;
		case 4:
			db.deleteProjectYearEntries(id, timesheet);
			break;
		default:
			db.deleteTimeEntry(id);
		}
		// Queries again so the removed rows leave the list.
		reload();
	}
}
