/*
 * Base list activity for entity screens: subclasses supply the cursor, adapter and edit, copy,
 * delete and add actions through protected hooks. onCreate applies locale and theme, inflates the
 * layout given to the constructor, then loads the cursor and builds the adapter. A long press
 * opens a MenuDialog instead of the platform menu, and the chosen item is routed to a hook with
 * the row id and position read from the menu info. contextMenuShowing stops a plain click from
 * starting an edit while that dialog is open. reload replaces the cursor and adapter.
 */
package com.melvarel.timesheet.ui;

import java.lang.reflect.Field;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvarel.timesheet.AbstractListActivity;
import com.melvarel.timesheet.R;
import com.melvarel.timesheet.Timesheet;
import com.melvarel.timesheet.TimesheetUtils;
import com.melvarel.timesheet.ui.contextmenu.MenuDialog;

/**
 * Abstract list activity for common timesheet entities
 */
public abstract class AbstractMyEntityListActivity extends AbstractListActivity implements
        DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener,
        MenuDialog.ItemListener {

    private MenuDialog contextMenuDialog;
    /**
     * Set when the context dialog opens and cleared on item selection or cancel, but not on
     * dismiss.
     */
    private boolean contextMenuShowing = false;

    /**
     * Static, so it is shared by every instance and overwritten by each onCreate.
     */
    private static Timesheet application;

    private final int layoutResId;

    protected Cursor cursor;

    protected ImageButton addButton;

    protected ListAdapter listAdapter;

    /**
     * The layout must contain an ImageButton with id bAdd, or setupAddButton fails.
     */
    protected AbstractMyEntityListActivity(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locale and theme are applied before setContentView so the inflated views pick them up.
        TimesheetUtils.applyLocale(getBaseContext());

        setTheme(TimesheetUtils.getThemeResource(this));

        application = ((Timesheet) getApplication());
        setContentView(layoutResId);
        setupAddButton(savedInstanceState);

        // loadCursor may return null; createAdapter is still called with that null here.
        cursor = loadCursor();
        if (cursor != null) {
            startManagingCursor(cursor);
        }
        listAdapter = createAdapter(cursor);
        setListAdapter(listAdapter);
        registerForContextMenu(getListView());
    }

    protected void setupAddButton(Bundle savedInstanceState) {
        addButton = (ImageButton) findViewById(R.id.bAdd);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onAddEntry();
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        contextMenuShowing = true;
        // The menu info becomes the dialog's tag and comes back to onItemSelected as tag.
        contextMenuDialog = new MenuDialog(this, R.menu.menu_context_entry, application);
        contextMenuDialog.setTag(menuInfo);
        contextMenuDialog.setItemListener(this);
        contextMenuDialog.setOnCancelListener(this);
        contextMenuDialog.setOnDismissListener(this);
        contextMenuDialog.show();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onItemSelected(MenuItem item, Object tag) {

        boolean result = false;
        int position = -1;
        long id = -1;

        contextMenuShowing = false;

        // id and position are read by reflection from public fields on the tag; if a field is
        // missing or inaccessible the error is logged and the hooks receive -1.
        try {
            Class<? extends Object> tagClass = tag.getClass();
            Field idField = tagClass.getField("id");
            id = ((Long) idField.get(tag)).longValue();
            Field positionField = tagClass.getField("position");
            position = ((Integer) positionField.get(tag)).intValue();
        } catch (IllegalArgumentException e) {
            Log.e("AbstractMyEntityListActivity", e.getMessage(), e);
        } catch (IllegalAccessException e) {
            Log.e("AbstractMyEntityListActivity", e.getMessage(), e);
        } catch (NoSuchFieldException e) {
            Log.e("AbstractMyEntityListActivity", e.getMessage(), e);
        }

        // Returns true only for edit, copy and delete; any other item id returns false without
        // calling a hook.
        switch (item.getItemId()) {
        case R.id.menu_edit:
            result = true;
            onEditEntry(position, id);
            break;
        case R.id.menu_copy:
            result = true;
            onCopyEntry(position, id);
            break;
        case R.id.menu_delete:
            result = true;
            onDeleteEntry(position, id);
            break;
        }
        return result;
    }

    /** {@inheritDoc} */
    @Override
    public void onCancel(DialogInterface dialog) {

        // Cancel clears the flag so later clicks edit again.
        contextMenuShowing = false;
    }

    /** {@inheritDoc} */
    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // A click edits only while no context dialog is showing.
        if (!contextMenuShowing) {
            onEditEntry(position, id);
            contextMenuShowing = false;
        }
    }

    /**
     * Default hooks do nothing, and the two factories return null until a subclass overrides them.
     */
    protected void onAddEntry() {
        // Overridden by derived classes
    }

    protected void onDeleteEntry(int position, long id) {
        // Overridden by derived classes
    }

    protected void onEditEntry(int position, long id) {
        // Overridden by derived classes
    }

    protected void onCopyEntry(int position, long id) {
        // Overridden by derived classes
    }

    protected ListAdapter createAdapter(Cursor c) {
        // Overridden by derived classes
        return null;
    }

    protected Cursor loadCursor() {
        // Overridden by derived classes
        return null;
    }

    /**
     * The old cursor is released and closed before loading a new one; if the new cursor is null
     * the adapter is not replaced.
     */
    public void reload() {

        if (cursor != null) {
            stopManagingCursor(cursor);
            cursor.close();
        }
        cursor = loadCursor();
        if (cursor != null) {
            listAdapter = createAdapter(cursor);
            setListAdapter(listAdapter);
            startManagingCursor(cursor);
        }
    }
}
