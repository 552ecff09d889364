/*
 * Caches a row's title TextView and stores itself in the row's tag, letting recycled rows skip
 * another findViewById.
 */
package com.melvarel.timesheet.adapter;

import android.view.View;
import android.widget.TextView;

import com.melvarel.timesheet.R;

public class ItemViewHolder {

    public TextView titleView;

    public static ItemViewHolder create(View theView) {
        ItemViewHolder holder = new ItemViewHolder();
        holder.titleView = (TextView) theView.findViewById(R.id.line);
        theView.setTag(holder);
        return holder;
    }

}
