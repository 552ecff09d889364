/*
 * Collects restrictions and an order for one entity's table, then runs them as a single query.
 * where and orderBy may be chained in any order before execute, which reads the shared clause,
 * parameters and order; BaseDao.findEntity uses it to find a row by id.
 */
package com.melvarel.timesheet.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a select over the table of one entity type. Field names are turned into column names;
 * restrictions are joined with "and".
 */
public class QueryBuilder {

    private final SQLiteDatabase db;
    private final Class<?> entityClass;
    private final StringBuilder where = new StringBuilder();
    private final List<String> params = new ArrayList<String>();
    private String orderBy;

    QueryBuilder(SQLiteDatabase db, Class<?> entityClass) {
        this.db = db;
        this.entityClass = entityClass;
    }

    /**
     * Each restriction adds "column op ?" and its value as a string parameter; e.g. equal("id", 5)
     * on a ListItem subclass adds "_id = ?" with "5". An unknown field raises StoreException.
     */
    public QueryBuilder where(Restrictions... restrictions) {
        for (Restrictions r : restrictions) {
            where.append(where.length() == 0 ? "" : " and ")
                    .append(BaseDao.columnName(entityClass, r.field)).append(' ').append(r.operator).append(" ?");
            params.add(String.valueOf(r.value));
        }
        return this;
    }

    /**
     * A later call replaces the earlier order.
     */
    public QueryBuilder orderBy(String field) {
        orderBy = BaseDao.columnName(entityClass, field);
        return this;
    }

    public Cursor execute() {
        // With no restrictions the selection is null, so every row is returned.
        return db.query(BaseDao.tableName(entityClass), null, where.length() == 0 ? null : where.toString(),
                params.toArray(new String[params.size()]), null, null, orderBy);
    }
}
