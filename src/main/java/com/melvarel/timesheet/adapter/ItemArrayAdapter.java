/*
 * Array-backed list adapter whose row ids come from each item's own id field, not its position.
 */
package com.melvarel.timesheet.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.melvarel.timesheet.model.ListItem;

import java.util.List;

public class ItemArrayAdapter<T extends ListItem> extends ArrayAdapter<T> {

    /**
     * resId names the TextView inside the viewResId layout that shows each item's text.
     */
    public ItemArrayAdapter(Context context, int viewResId, int resId, List<T> theList) {
        super(context, viewResId, resId, theList);
    }

    @Override
    public long getItemId(int position) {
        return this.getItem(position).id;
    }

}
