package com.melvarel.timesheet.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import javax.store.EntityName;
import javax.store.EntityNotFoundException;
import javax.store.FieldName;
import javax.store.Ignored;
import javax.store.StoreException;

/**
 * Maps entity classes to tables: the table is named by @EntityName (else the lower-case class
 * name), a column by @FieldName (else the field name). Every instance field up the class chain is
 * stored, except static, transient and @Ignored ones; the field "id" is the row id.
 */
public class BaseDao {

    private final SQLiteDatabase db;

    public BaseDao(SQLiteDatabase db) {
        this.db = db;
    }

    static String tableName(Class<?> c) {
        EntityName name = c.getAnnotation(EntityName.class);
        return name != null && name.value().length() > 0 ? name.value() : c.getSimpleName().toLowerCase();
    }

    static String columnName(Field f) {
        FieldName name = f.getAnnotation(FieldName.class);
        return name != null && name.value().length() > 0 ? name.value() : f.getName();
    }

    static String columnName(Class<?> c, String fieldName) {
        return columnName(field(c, fieldName));
    }

    private static List<Field> fields(Class<?> c) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()
                        && !f.isAnnotationPresent(Ignored.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static Field field(Class<?> c, String fieldName) {
        for (Field f : fields(c)) {
            if (f.getName().equals(fieldName)) {
                return f;
            }
        }
        throw new StoreException("No stored field " + fieldName + " in " + c);
    }

    protected QueryBuilder createQuery(Class<?> c) {
        return new QueryBuilder(db, c);
    }

    /**
     * Builds an entity from the current row; fields without a column in the row keep their
     * defaults.
     */
    protected <T> T fromCursor(Cursor cursor, Class<T> c) {
        try {
            T entity = c.getDeclaredConstructor().newInstance();
            for (Field f : fields(c)) {
                int i = cursor.getColumnIndex(columnName(f));
                if (i < 0) {
                    continue;
                }
                Class<?> type = f.getType();
                if (type == long.class || type == Long.class) {
                    f.set(entity, cursor.getLong(i));
                } else if (type == int.class || type == Integer.class) {
                    f.set(entity, cursor.getInt(i));
                } else if (type == double.class || type == Double.class) {
                    f.set(entity, cursor.getDouble(i));
                } else {
                    f.set(entity, cursor.getString(i));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new StoreException("Unable to map a row to " + c, e);
        }
    }

    /**
     * Inserts the entity when its id is 0 or less, or when no row has that id yet (the row then
     * keeps the id); else updates the row. A new id is written back to the entity.
     *
     * @return the row id, -1 if the insert failed
     */
    public long saveEntity(Object entity) {
        Class<?> c = entity.getClass();
        try {
            Field idField = field(c, "id");
            ContentValues values = new ContentValues();
            for (Field f : fields(c)) {
                if (!f.getName().equals("id")) {
                    put(values, columnName(f), f.get(entity));
                }
            }
            long id = idField.getLong(entity);
            if (id <= 0 || db.update(tableName(c), values, columnName(idField) + " = ?",
                    new String[] { String.valueOf(id) }) == 0) {
                if (id > 0) {
                    values.put(columnName(idField), id);
                }
                id = db.insert(tableName(c), null, values);
                idField.setLong(entity, id);
            }
            return id;
        } catch (IllegalAccessException e) {
            throw new StoreException("Unable to save " + c, e);
        }
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value instanceof Double || value instanceof Float) {
            values.put(column, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(column, ((Number) value).longValue());
        } else {
            values.put(column, value == null ? null : value.toString());
        }
    }

    /**
     * @return the entity with the given id, or null when there is none
     */
    public <T> T findEntity(Class<T> c, long id) {
        Cursor cursor = createQuery(c).where(Restrictions.equal("id", id)).execute();
        try {
            return cursor.moveToFirst() ? fromCursor(cursor, c) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * @throws EntityNotFoundException when no entity has the given id
     */
    public <T> T loadEntity(Class<T> c, long id) {
        T entity = findEntity(c, id);
        if (entity == null) {
            throw new EntityNotFoundException(c, id);
        }
        return entity;
    }

    /**
     * @return true if a row was deleted
     */
    public boolean deleteEntity(Class<?> c, long id) {
        return db.delete(tableName(c), columnName(c, "id") + " = ?", new String[] { String.valueOf(id) }) > 0;
    }
}
