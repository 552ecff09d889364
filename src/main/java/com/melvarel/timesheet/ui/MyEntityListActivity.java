/*
 * A generic list screen for one entity type. It loads entities through the subclass, shows them in
 * an ItemListAdapter, and opens the subclass's editor to add, edit or copy an entry. Every
 * RESULT_OK coming back from the editor, and every delete, reloads the list and gives the fresh
 * list to the adapter.
 */
package com.melvarel.timesheet.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.melvarel.timesheet.R;
import com.melvarel.timesheet.adapter.ItemListAdapter;
import com.melvarel.timesheet.model.ListItem;

import java.util.ArrayList;

public abstract class MyEntityListActivity<T extends ListItem> extends AbstractMyEntityListActivity {

    /**
     * The list currently shown by the adapter. Each reload replaces it.
     */
    private ArrayList<T> entities;

    /**
     * Class token passed to EntityStore on delete, because the type parameter itself is erased at
     * run time.
     */
    private final Class<T> entityClass;

    public MyEntityListActivity(Class<T> entityClass) {
        super(R.layout.task_list);
        this.entityClass = entityClass;
    }

    @Override
    protected void setupAddButton(Bundle savedInstanceState) {
        super.setupAddButton(savedInstanceState);
        // Loads the list that createAdapter wraps.
        entities = loadEntities();
    }

    @Override
    protected void onAddEntry() {
        // Request codes are 1 for add, 2 for edit and 3 for copy. onActivityResult ignores the
        // code and reloads on any RESULT_OK.
        startActivityForResult(new Intent(this, getEditorClass()).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 1);
    }

    @Override
    protected ListAdapter createAdapter(Cursor cursor) {
        return new ItemListAdapter<T>(this, entities);
    }

    @Override
    protected Cursor loadCursor() {
        // There is no cursor, because the adapter works from the entity list.
        return null;
    }

    @Override
    public void reload() {
        entities = loadEntities();
        ((ItemListAdapter<T>) listAdapter).setItems(entities);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            reload();
        }
    }

    @Override
    protected void onDeleteEntry(int position, long id) {
        EntityStore.deleteEntity(entityClass, id);
        reload();
    }

    @Override
    public void onEditEntry(int position, long id) {
        Intent intent = new Intent(this, getEditorClass())
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("entityId", id);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onCopyEntry(int position, long id) {
        Intent intent = new Intent(this, getEditorClass())
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("entityId", id);
        // A copy opens the editor with the source id plus entityType 3.
        intent.putExtra("entityType", 3);
        startActivityForResult(intent, 3);
    }

    protected abstract ArrayList<T> loadEntities();

    protected abstract Class<? extends MyEntityDialog> getEditorClass();

}
