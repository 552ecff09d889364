package com.melvarel.timesheet.ui;

import com.melvarel.timesheet.ProjectStore;

/**
 * Deletes entities from the tables of the one open database.
 */
public class EntityStore {

    /** @return true if a row was deleted */
    public static boolean deleteEntity(Class<?> entityClass, long id) {
        return ProjectStore.getAdapter().getTables().deleteEntity(entityClass, id);
    }
}
