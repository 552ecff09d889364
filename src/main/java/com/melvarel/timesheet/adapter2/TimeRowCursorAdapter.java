/*
 * Binds time rows from a cursor, choosing the layout and the shown fields by the view mode of the
 * timesheet passed to newInstance. bindView runs the SimpleCursorAdapter column mapping first and
 * then overwrites text and visibility in a fixed order. That order covers day and date for modes 0
 * and 1, the normal and overtime split, comment visibility, hidden arrive and leave times, summary
 * labels for modes 2 to 4, and total hours. The timesheet and the decimal-hours preference are
 * copied into a per-view holder the first time a view is bound, so later changes reach only newly
 * created views.
 */
package com.melvarel.timesheet.adapter2;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.melvarel.timesheet.R;
import com.melvarel.timesheet.Timesheet;
import com.melvarel.timesheet.TimesheetUtils;

public class TimeRowCursorAdapter extends SimpleCursorAdapter {

	/**
	 * Static, so the last timesheet given to newInstance is shared by all instances and copied into
	 * each new holder.
	 */
	private static Timesheet timesheet;
	
	public TimeRowCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
	}

    /**
     * Holds lookups done once per created row view; it is attached with setTag and read back on
     * every later bind.
     */
    private static class TimeRowViewHolder {
        /**
         * A per-view copy of the static timesheet, so a view keeps the one that was current when
         * it was first bound.
         */
        Timesheet timesheet;
        boolean decimalHours;
        TextView dayText;
        TextView projectText;
        TextView normalText;
        TextView overtimeText;
        TextView dateText;
        TextView commentText;
        TextView arriveText;
        TextView minusText;
        TextView leaveText;
        TextView hourText;
    }

    /**
     * Stores the timesheet statically before choosing the layout. Modes 2, 3 and 4 get
     * time_row_view and every other mode gets time_row, so mode 1 (for example) uses time_row.
     */
    public static TimeRowCursorAdapter newInstance(Context context, Cursor c, String[] from, int[] to, Timesheet newTimesheet) {
		timesheet = newTimesheet;
		return (timesheet.getViewMode() != 2 &&
				timesheet.getViewMode() != 3 &&
				timesheet.getViewMode() != 4) ? new TimeRowCursorAdapter(context, R.layout.time_row, c, from, to) :
				new TimeRowCursorAdapter(context, R.layout.time_row_view, c, from, to);
	};
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The base mapping runs first so that the mode-specific text set below overrides the
		// mapped column values.
		super.bindView(view, context, cursor);
		
		TimeRowViewHolder viewHolder = (TimeRowViewHolder)view.getTag();
		if (viewHolder == null) {
			// create a viewHolder
			viewHolder = new TimeRowViewHolder();
			viewHolder.timesheet = timesheet;
			// use the time format preference
			viewHolder.decimalHours = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.key_time_format_preference), false);	 
			viewHolder.dayText = (TextView)view.findViewById(R.id.day);
			viewHolder.projectText = (TextView)view.findViewById(R.id.project);
			viewHolder.normalText = (TextView)view.findViewById(R.id.normal);
			viewHolder.overtimeText = (TextView)view.findViewById(R.id.overtime);
			viewHolder.dateText = (TextView)view.findViewById(R.id.date);
			viewHolder.commentText = (TextView)view.findViewById(R.id.comment);
			viewHolder.arriveText = (TextView)view.findViewById(R.id.arrive);
			viewHolder.minusText = (TextView)view.findViewById(R.id.minus);
			viewHolder.leaveText = (TextView)view.findViewById(R.id.leave);
			viewHolder.hourText = (TextView)view.findViewById(R.id.hour);			
			view.setTag(viewHolder);
		}
		
		// Column 12 is used as a packed color for both the day and the date text.
		viewHolder.dayText.setTextColor(cursor.getInt(12));		
		viewHolder.projectText.setText(cursor.getString(13));
		
		// Only modes 0 and 1 derive day and date from the column 1 date string; other modes keep
		// the mapped values or get summary labels further down.
		if (viewHolder.timesheet.getViewMode() == 0 || viewHolder.timesheet.getViewMode() == 1) {			
			viewHolder.dayText.setText(TimesheetUtils.getDayName(context, cursor.getString(1)));
		}
		
		viewHolder.dateText.setTextColor(cursor.getInt(12));		
		if (viewHolder.timesheet.getViewMode() == 0 || viewHolder.timesheet.getViewMode() == 1) {		
			viewHolder.dateText.setText(TimesheetUtils.reformatDate(cursor.getString(1), context));
		}
		
        // Column 9 is the duration in seconds. It is held as a double so that the divisions into
        // hours below are floating-point.
        double durationSeconds = cursor.getInt(9);
        // Column 11 holds the required time as a string, which is converted to seconds for
        // comparison with the duration.
        double durationRequiredSeconds = TimesheetUtils.parseTimeToSeconds(cursor.getString(11));
        // The normal and overtime split is shown only when column 10 equals the mode (1 or 2) and
        // the duration exceeds the requirement. For example, 32400 s against 28800 s gives 8 h
        // normal and 1 h overtime. With the decimal preference these are decimal hours (28800 / 3600 =
        // 8.0); otherwise they are formatted durations.
        if ( cursor.getInt(10) == 1 && durationSeconds > durationRequiredSeconds && viewHolder.timesheet.getViewMode() == 1 ) {
            if ( viewHolder.decimalHours ) {
                viewHolder.normalText.setText(TimesheetUtils.formatAmount(TimesheetUtils.parseTimeToSeconds(cursor.getString(11)) / 60. / 60.));
                viewHolder.overtimeText.setText(TimesheetUtils.formatAmount((durationSeconds - durationRequiredSeconds) / 60. / 60.));
            } else {
                // The int cast truncates any fractional seconds before formatting.
                viewHolder.normalText.setText(TimesheetUtils.formatSeconds((int) durationRequiredSeconds));
                viewHolder.overtimeText.setText(TimesheetUtils.formatSeconds((int) (durationSeconds - durationRequiredSeconds)));
            }
        } else if ( cursor.getInt(10) == 2 && durationSeconds > durationRequiredSeconds && viewHolder.timesheet.getViewMode() == 2 ) {
            if ( viewHolder.decimalHours ) {
                viewHolder.normalText.setText(TimesheetUtils.formatAmount(TimesheetUtils.parseTimeToSeconds(cursor.getString(11)) / 60. / 60.));
                viewHolder.overtimeText.setText(TimesheetUtils.formatAmount((durationSeconds - durationRequiredSeconds) / 60. / 60.));
            } else {
                viewHolder.normalText.setText(TimesheetUtils.formatSeconds((int) durationRequiredSeconds));
                viewHolder.overtimeText.setText(TimesheetUtils.formatSeconds((int) (durationSeconds - durationRequiredSeconds)));
            }
        } else {
            // Both fields are cleared explicitly, because a recycled view would otherwise still
            // show the split of the row it last displayed.
            viewHolder.normalText.setText("");
            viewHolder.overtimeText.setText("");
        }
		
		// show the comment
		if ((cursor.getString(5) != null && cursor.getString(5).equals("")) || cursor.getString(5) == null) {
			viewHolder.commentText.setVisibility(View.GONE);
		} else {
			viewHolder.commentText.setVisibility(View.VISIBLE);
		}
		
		// hide the arrive, minus and leave
		if (viewHolder.timesheet.getViewMode() == 2 || viewHolder.timesheet.getViewMode() == 3 ||
			viewHolder.timesheet.getViewMode() == 4 || viewHolder.timesheet.getViewMode() == 1) {
			viewHolder.arriveText.setText("");
			viewHolder.minusText.setText("");
			viewHolder.leaveText.setText("");
		}
		
		// in mode 1 hide the comment when column 14 exceeds 1; the summary modes show their labels
		if (viewHolder.timesheet.getViewMode() == 1 && cursor.getDouble(14) > 1) {
			viewHolder.commentText.setVisibility(View.GONE);
		} else if (viewHolder.timesheet.getViewMode() == 2) {
			// In week mode the date field shows the week number, and the project field shows the
			// first two entries of getWeekRange joined as a range.
			viewHolder.dayText.setText(context.getText(R.string.week));
			viewHolder.dateText.setText(String.valueOf(
					TimesheetUtils.getWeekNumber(context, cursor.getString(1))));
			String[] days = TimesheetUtils.getWeekRange(context, cursor.getString(1));
			viewHolder.projectText.setText(days[0] + " - " + days[1]);
			viewHolder.commentText.setVisibility(View.GONE);
		} else if (viewHolder.timesheet.getViewMode() == 3) {
			viewHolder.dayText.setText(context.getText(R.string.month));
			viewHolder.commentText.setVisibility(View.GONE);
		} else if (viewHolder.timesheet.getViewMode() == 4) {
			viewHolder.dayText.setText(context.getText(R.string.year));
			viewHolder.commentText.setVisibility(View.GONE);
		}				
		
		// Total hours use the same format switch: 5400 s shows as 1.5 decimal hours or as
		// formatSeconds(5400).
		if ( viewHolder.decimalHours ) {
            viewHolder.hourText.setText(TimesheetUtils.formatAmount(
                    durationSeconds / 60. / 60.));
		} else {
            // The int cast drops any fraction, so formatSeconds receives whole seconds.
            viewHolder.hourText.setText(TimesheetUtils.formatSeconds((int) durationSeconds));
		}
	}

}
