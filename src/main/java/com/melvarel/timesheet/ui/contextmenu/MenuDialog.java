/*
 * Puts a menu resource or a ready Menu into an AlertDialog whose list rows come from MenuAdapter.
 * A tap on a row is mapped back to its MenuItem and passed, with the current tag, to the
 * ItemListener; if no listener is set, nothing is passed. The title and the cancel and dismiss
 * listeners are forwarded to the built dialog.
 */
package com.melvarel.timesheet.ui.contextmenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.melvarel.android.menu.SimpleMenu;
import com.melvarel.timesheet.Timesheet;

public class MenuDialog {

    private final Menu menu;
    private final AlertDialog dialog;
    private ItemListener listener;
    private Object tag;

    public MenuDialog(Context context, int menuResId, Timesheet timesheet) {
	this(context, inflateMenu(context, menuResId), timesheet);
    }

    /**
     * Inflates the menu XML into a SimpleMenu, which is the Menu that the adapter reads its items
     * from.
     */
    public static Menu inflateMenu(Context context, int menuResId) {
	SimpleMenu menu = new SimpleMenu(context);
	new MenuInflater(context).inflate(menuResId, menu);
	return menu;
    }

    public MenuDialog(Context context, Menu menu, Timesheet timesheet) {
	this.menu = menu;
	final MenuAdapter adapter = new MenuAdapter(context, menu, timesheet);

	dialog = new AlertDialog.Builder(context)
		.setAdapter(adapter, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialogInterface, int i) {
			// The listener and tag are read at click time, so setItemListener and setTag may be
			// called after construction; the listener's boolean result is ignored.
			if(listener != null)
			    listener.onItemSelected(adapter.getItemAt(i), tag);
		    }
		})
		.setInverseBackgroundForced(true)
		.create(); // TODO cancelable???

    }

    public void setTag(Object tag) {
	this.tag = tag;
    }

    public Menu getMenu() {
	return menu;
    }

    public void setItemListener(ItemListener listener) {
	this.listener = listener;
    }

    public interface ItemListener {
	boolean onItemSelected(MenuItem item, Object tag);
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
	dialog.setOnCancelListener(listener);
    }
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
	dialog.setOnDismissListener(listener);
    }

    public void setTitle(int id) {
	dialog.setTitle(id);
    }

    public void show() {
	dialog.show();
    }
}
