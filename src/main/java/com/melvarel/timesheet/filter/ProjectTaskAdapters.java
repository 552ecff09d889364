package com.melvarel.timesheet.filter;

import android.content.Context;
import android.widget.ListAdapter;

import com.melvarel.timesheet.R;
import com.melvarel.timesheet.adapter.ItemArrayAdapter;
import com.melvarel.timesheet.model.ListItem;

import java.util.ArrayList;

/**
 * Adapters for the single-choice lists of projects and tasks; their row ids are the entity ids,
 * which SelectEntryDialog.showItemChoice reports.
 */
public class ProjectTaskAdapters {

    /**
     * Field id 0: the row layout is itself the TextView that shows each item's title.
     */
    public static <T extends ListItem> ListAdapter createAdapter(Context context, ArrayList<T> items) {
        return new ItemArrayAdapter<T>(context, R.layout.simple_list_item_single_choice, 0, items);
    }
}
