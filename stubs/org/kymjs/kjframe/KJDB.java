/*
 * Maps a bean's plain fields to one table per class. It rebuilds that mapping by reflection on
 * every call and runs CREATE TABLE IF NOT EXISTS before each read or write.
 */
package org.kymjs.kjframe;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.kymjs.kjframe.database.annotate.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for KJFrame's KJDB (not served by Maven Central): only the members this app calls.
 * A small reflective mapping of a bean's plain fields (String, int, long, boolean, double, float and
 * their boxes) to columns of one table per bean class. The table is named by the bean's
 * {@link Table} annotation, else by the class's simple name, and is created when first used. The
 * field "id" is the key: a String id is stored as given, an int/long id is assigned by SQLite.
 * Where clauses are the caller's SQL; the values written go as parameters.
 */
public class KJDB {

    private static final String TAG = "KJDB";

    /** Called when the database's version is raised. */
    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private final SQLiteOpenHelper helper;
    private final boolean debug;

    private KJDB(Context context, String dbName, boolean debug, int version,
            final DbUpdateListener listener) {
        this.debug = debug;
        this.helper = new SQLiteOpenHelper(context.getApplicationContext(), dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tables are created when a bean class is first used
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                if (listener != null) {
                    listener.onUpgrade(db, oldVersion, newVersion);
                }
            }
        };
    }

    public static KJDB create(Context context, String dbName, boolean isDebug, int version,
            DbUpdateListener listener) {
        return new KJDB(context, dbName, isDebug, version, listener);
    }

    /** Inserts one bean; a String id already present leaves the stored row as it is. */
    public void save(Object entity) {
        TableInfo info = TableInfo.of(entity.getClass());
        insert(open(info), info, entity);
    }

    /** Inserts the beans in one transaction. */
    public void save(List<?> entities) {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        TableInfo info = TableInfo.of(entities.get(0).getClass());
        SQLiteDatabase db = open(info);
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                insert(db, info, entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Writes every column but the key of the rows that match strWhere (all rows for null). */
    public void update(Object entity, String strWhere) {
        TableInfo info = TableInfo.of(entity.getClass());
        ContentValues values = info.toValues(entity, false);
        debug("update " + info.table + " where " + strWhere);
        open(info).update(info.table, values, strWhere, null);
    }

    /** Deletes the rows of clazz's table that match strWhere; null deletes them all. */
    public void deleteByWhere(Class<?> clazz, String strWhere) {
        TableInfo info = TableInfo.of(clazz);
        debug("delete " + info.table + " where " + strWhere);
        open(info).delete(info.table, strWhere, null);
    }

    /** Every row, in storage order. Never null. */
    public <T> List<T> findAll(Class<T> clazz) {
        return query(clazz, null, null, null);
    }

    /** Every row, sorted by the orderBy SQL (e.g. "timestamp"). Never null. */
    public <T> List<T> findAll(Class<T> clazz, String orderBy) {
        return query(clazz, null, null, orderBy);
    }

    /** The rows that match strWhere. Never null. */
    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        return query(clazz, strWhere, null, null);
    }

    /** The row whose id is id, or null. */
    public <T> T findById(Object id, Class<T> clazz) {
        TableInfo info = TableInfo.of(clazz);
        if (info.idField == null) {
            throw new IllegalArgumentException(clazz.getName() + " has no id field");
        }
        List<T> list = query(clazz, quote("id") + " = ?", new String[] { String.valueOf(id) },
                null);
        return list.isEmpty() ? null : list.get(0);
    }

    private SQLiteDatabase open(TableInfo info) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(info.createSql());
        return db;
    }

    private void insert(SQLiteDatabase db, TableInfo info, Object entity) {
        debug("insert into " + info.table);
        long rowId = db.insert(info.table, null, info.toValues(entity, !info.autoId));
        if (rowId != -1 && info.autoId) {
            info.setId(entity, rowId);
        }
    }

    private <T> List<T> query(Class<T> clazz, String where, String[] args, String orderBy) {
        TableInfo info = TableInfo.of(clazz);
        debug("query " + info.table + " where " + where + " order by " + orderBy);
        List<T> list = new ArrayList<T>();
        Cursor cursor = open(info).query(info.table, null, where, args, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                list.add(info.fromCursor(clazz, cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private void debug(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    /** The table name and the mapped fields of one bean class. */
    private static final class TableInfo {
        final String table;
        final List<Field> fields = new ArrayList<Field>();
        Field idField;
        boolean autoId;

        private TableInfo(Class<?> clazz) {
            Table annotation = clazz.getAnnotation(Table.class);
            table = annotation != null ? annotation.name() : clazz.getSimpleName();
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                            || sqlType(field.getType()) == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                    if (field.getName().equals("id")) {
                        idField = field;
                        autoId = !field.getType().equals(String.class);
                    }
                }
            }
        }

        static TableInfo of(Class<?> clazz) {
            return new TableInfo(clazz);
        }

        static String sqlType(Class<?> type) {
            if (type == String.class) {
                return "TEXT";
            }
            if (type == int.class || type == Integer.class || type == long.class
                    || type == Long.class || type == boolean.class || type == Boolean.class) {
                return "INTEGER";
            }
            if (type == double.class || type == Double.class || type == float.class
                    || type == Float.class) {
                return "REAL";
            }
            return null;
        }

        String createSql() {
            StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                    .append(quote(table)).append(" (");
            for (int i = 0; i < fields.size(); i++) {
                Field field = fields.get(i);
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(quote(field.getName())).append(' ').append(sqlType(field.getType()));
                if (field == idField) {
                    sb.append(autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
            }
            return sb.append(')').toString();
        }

        ContentValues toValues(Object entity, boolean withId) {
            ContentValues values = new ContentValues();
            try {
                for (Field field : fields) {
                    if (field == idField && !withId) {
                        continue;
                    }
                    String name = field.getName();
                    Object value = field.get(entity);
                    if (value == null) {
                        values.putNull(name);
                    } else if (value instanceof String) {
                        values.put(name, (String) value);
                    } else if (value instanceof Boolean) {
                        values.put(name, ((Boolean) value) ? 1 : 0);
                    } else if (value instanceof Integer || value instanceof Long) {
                        values.put(name, ((Number) value).longValue());
                    } else {
                        values.put(name, ((Number) value).doubleValue());
                    }
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            return values;
        }

        void setId(Object entity, long rowId) {
            try {
                Class<?> type = idField.getType();
                if (type == int.class || type == Integer.class) {
                    idField.set(entity, (int) rowId);
                } else {
                    idField.set(entity, rowId);
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }

        <T> T fromCursor(Class<T> clazz, Cursor cursor) {
            try {
                java.lang.reflect.Constructor<T> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                T entity = constructor.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index == -1) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (cursor.isNull(index)) {
                        if (!type.isPrimitive()) {
                            field.set(entity, null);
                        }
                    } else if (type == String.class) {
                        field.set(entity, cursor.getString(index));
                    } else if (type == int.class || type == Integer.class) {
                        field.set(entity, cursor.getInt(index));
                    } else if (type == long.class || type == Long.class) {
                        field.set(entity, cursor.getLong(index));
                    } else if (type == boolean.class || type == Boolean.class) {
                        field.set(entity, cursor.getInt(index) != 0);
                    } else if (type == double.class || type == Double.class) {
                        field.set(entity, cursor.getDouble(index));
                    } else {
                        field.set(entity, cursor.getFloat(index));
                    }
                }
                return entity;
            } catch (Exception e) {
                throw new RuntimeException("cannot read " + clazz.getName(), e);
            }
        }
    }
}
