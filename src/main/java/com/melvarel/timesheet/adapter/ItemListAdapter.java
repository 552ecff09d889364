/*
 * Backs a list view with an ArrayList, showing each item's title in one row layout and reporting
 * the item's id field as the row id. Row views are recycled: a row is inflated only when no
 * convertView comes in, and its ItemViewHolder rides in the view's tag so reused rows skip the
 * child lookup.
 */
package com.melvarel.timesheet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvarel.timesheet.R;
import com.melvarel.timesheet.model.ListItem;

import java.util.ArrayList;

public class ItemListAdapter<T extends ListItem> extends BaseAdapter {
    private ArrayList<T> items;

    private final LayoutInflater inflater;

    public ItemListAdapter(Context context, ArrayList<T> theItems) {
        items = theItems;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setItems(ArrayList<T> items) {
        // The list is held by reference, so a caller that changes it later must trigger a redraw
        // itself.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return this.getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return this.getItemAt(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.generic_list_item, parent, false);
            holder = ItemViewHolder.create(convertView);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        ListItem thisItem = this.getItemAt(position);
        holder.titleView.setText(thisItem.title);

        return convertView;
    }

}
