/*
 * Binds project rows from a cursor into the project_row layout. SimpleCursorAdapter fills the
 * mapped columns first, and bindView then adds a type label from column 3, optional alternating
 * row backgrounds and a project text color from column 6. Child views and the color preference are
 * cached in a holder stored as the view's tag, so a recycled row keeps the preference value read
 * when it was first bound. newInstance picks the layout and stores the timesheet in a static field
 * shared by all instances.
 */
package com.melvarel.timesheet.adapter2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.melvarel.timesheet.R;
import com.melvarel.timesheet.Timesheet;

public class ProjectCursorAdapter extends SimpleCursorAdapter {

	/**
	 * Static, so each call to newInstance replaces the timesheet for every existing instance as
	 * well.
	 */
	private static Timesheet timesheet;
	
	 /**
	  * Caches the row's child views and the color preference, so findViewById and the preference
	  * read run once per created view rather than on every bind.
	  */
	 static class ProjectViewHolder {
		RelativeLayout rowParent;
		RelativeLayout mainLayout;
		TextView projectText;
		TextView typeText;
		/**
		 * Read only when the holder is created, so a later change to the preference does not reach
		 * rows that are already tagged.
		 */
		boolean useDefaultColor;
	}
	
	public ProjectCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
	}

	public static ProjectCursorAdapter newInstance(Context context, Cursor c, String[] from, int[] to, Timesheet newTimesheet) {
		timesheet = newTimesheet;
		return new ProjectCursorAdapter(context, R.layout.project_row, c, from, to);
	};
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);
		
		// A recycled view still carries the holder from an earlier bind, while a newly inflated
		// view has no tag and returns null.
		ProjectViewHolder viewHolder = (ProjectViewHolder)view.getTag();
		if (viewHolder == null) {
			// create a viewHolder
			viewHolder = new ProjectViewHolder();
			viewHolder.rowParent = (RelativeLayout)view.findViewById(R.id.time_row_parent_layout);
			viewHolder.mainLayout = (RelativeLayout)view.findViewById(R.id.project_row_main_layout);
			viewHolder.projectText = (TextView)view.findViewById(R.id.project);
			viewHolder.typeText= (TextView)view.findViewById(R.id.ot_type);
			// get the color setting preference
			viewHolder.useDefaultColor = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("checkboxDefaultColor", false);		 
			view.setTag(viewHolder);
		}
	
		// setup type
		int type = cursor.getInt(3);
		// Column 3 holds the type code: 0 to 3 map to the labels below, and any other value shows
		// the undefined label.
		switch (type) {

		case 0: 
			viewHolder.typeText.setText(context.getText(R.string.none));
			break;
		case 1: 
			viewHolder.typeText.setText(context.getText(R.string.day));
			break;
		case 2: 
			viewHolder.typeText.setText(context.getText(R.string.week));
			break;
		case 3: 
			viewHolder.typeText.setText(context.getText(R.string.daily));
			break;			
		default: 
			viewHolder.typeText.setText(context.getText(R.string.undefined));			
			break;
		}				 
		
		// Cursor position parity alternates the two layers: position 1 gets a black outer and a
		// project_list inner background, and position 0 or 2 gets the reverse. When the preference
		// is off, the backgrounds are not touched.
		if (viewHolder.useDefaultColor ) {
			viewHolder.rowParent.setBackgroundColor(cursor.getPosition() % 2 == 1 ? Color.BLACK : context.getResources().getColor(R.color.project_list));
			viewHolder.mainLayout.setBackgroundColor(cursor.getPosition() % 2 == 1 ? context.getResources().getColor(R.color.project_list) : Color.BLACK);			
		}
		// The int in column 6 is passed straight to setTextColor, so it must already be a packed
		// ARGB color.
		viewHolder.projectText.setTextColor(cursor.getInt(6));
	}

}
