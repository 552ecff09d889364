/*
 * Loads tasks or projects as lists sorted by title, with the row whose id is 0 moved to the front.
 * queryItems builds the query through BaseDao's createQuery, maps each row with fromCursor, and
 * closes the cursor on every path. includeDefault decides whether the id 0 row qualifies (id >= 0
 * versus id > 0), so negative ids are never returned.
 */
package com.melvarel.timesheet.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melvarel.timesheet.dao.BaseDao;
import com.melvarel.timesheet.dao.QueryBuilder;
import com.melvarel.timesheet.dao.Restrictions;
import com.melvarel.timesheet.model.ListItem;
import com.melvarel.timesheet.model.Project;
import com.melvarel.timesheet.model.Task;

import java.util.ArrayList;

public class ItemQuery extends BaseDao {

    private final Context context;

    public ItemQuery(Context context, SQLiteDatabase db) {
        super(db);
        this.context = context;
    }

    private <T extends ListItem> ArrayList<T> queryItems(Class<T> c, boolean includeDefault) {
        QueryBuilder builder = createQuery(c);
        // With includeDefault false the filter is id > 0, so the default row is excluded and the
        // reordering below never happens.
        builder.where(includeDefault ? Restrictions.greaterOrEqual("id", 0) : Restrictions.greaterThan("id", 0));
        builder.orderBy("title");
        Cursor cursor = builder.execute();
        try {
            T defaultItem = null;
            ArrayList<T> list = new ArrayList<T>();
            while ( cursor.moveToNext() ) {
                T item = fromCursor(cursor, c);
                // If several rows had id 0, only the last one read would be kept and the others
                // dropped.
                if ( item.id == 0 )
                    defaultItem = item;
                else
                    list.add(item);
            }
            // the item with id 0 is put at the top of the list
            if ( defaultItem != null ) {
                // Inserted at index 0 after the loop, so the rest of the list keeps its title
                // order.
                list.add(0, defaultItem);
            }
            return list;
        } finally {
            // Closed in finally, so a failure in fromCursor does not leave the cursor open.
            cursor.close();
        }
    }

    public ArrayList<Task> getTasks(boolean includeDefault) {
        return queryItems(Task.class, includeDefault);
    }

    public ArrayList<Project> getProjects(boolean includeDefault) {
        return queryItems(Project.class, includeDefault);
    }

}
