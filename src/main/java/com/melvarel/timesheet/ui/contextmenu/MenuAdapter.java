/*
 * Lists the items of an Android Menu as dialog rows, each a TextView with the item's title and its
 * icon on the left. Positions map directly to menu order, because getItem and getItemId both read
 * through getItemAt. The Timesheet is asked only about the row at position 0, to decide whether
 * that row is drawn grey.
 */
package com.melvarel.timesheet.ui.contextmenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvarel.timesheet.R;
import com.melvarel.timesheet.Timesheet;

public class MenuAdapter extends BaseAdapter {

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    private Context context;
    private Menu menu;
    private Timesheet timesheet;
    /**
     * Default text colors of the first row this adapter inflates; every row that is not greyed is
     * reset to them.
     */
    private ColorStateList textColors;

    public MenuAdapter(Context context, Menu menu, Timesheet timesheet) {
        this.context = context;
        this.menu = menu;
        this.timesheet = timesheet;
    }

    @Override
    public int getCount() {
        return menu.size();
    }

    public MenuItem getItemAt(int index) {
        return menu.getItem(index);
    }

    @Override
    public long getItemId(int i) {
        return getItemAt(i).getItemId();
        // TODO wywalic ikony itemow z contextmenu
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        MenuItem item = getItemAt(i);
        TextView textView = (TextView) view;
        if (textView == null) {
            textView = (TextView) LayoutInflater.from(context).inflate(R.layout.select_dialog_item, null);
            textColors = textView.getTextColors();
        }
        textView.setTag(item);
        textView.setText(item.getTitle());
        textView.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);

        // the first "select task" entry is greyed out when no task can be selected
        if(i == 0 && !timesheet.isTaskSelectable() && !timesheet.hasSelectableTasks() && TextUtils.equals(item.getTitle(), context.getText(R.string.select_task))) {
                        // Grey is applied only when all four tests pass: position 0, both
                        // Timesheet checks false, and a title equal to the select_task string.
                        textView.setTextColor(context.getResources().getColor(R.color.disabled_background_gray));
        } else {
            // a recycled row may have been greyed for another position
            textView.setTextColor(textColors);
        }
        return textView;
    }
}
