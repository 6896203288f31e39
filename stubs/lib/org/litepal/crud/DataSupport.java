package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for LitePal's model base class (org.litepal, not served). Each model class is stored
 * in its own table of a real SQLite database, a column for each int or String field; the model's
 * int field "id" is the row id.
 */
public class DataSupport {
    private static SQLiteDatabase database;

    /**
     * Opens a fixed litepal.db, whereas LitePal reads the name from litepal.xml.
     */
    public static void initialize(Context context) {
        database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
    }

    /** The fields but id, after creating the model's table when it is missing. */
    private static List<Field> fields(Class<?> model) {
        List<Field> fields = new ArrayList<>();
        String columns = "";
        for (Field field : model.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.getName().equals("id")) {
                field.setAccessible(true);
                fields.add(field);
                columns += ", " + field.getName();
            }
        }
        // The table is made on first use with untyped columns; LitePal creates typed tables from
        // its litepal.xml mapping.
        database.execSQL("create table if not exists " + model.getSimpleName() + " (id integer primary key autoincrement" + columns + ")");
        return fields;
    }

    private ContentValues values() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(getClass())) {
                Object value = field.get(this);
                values.put(field.getName(), value == null ? null : value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /**
     * Always inserts a row; LitePal's save updates the row of an object that is already saved.
     */
    public boolean save() {
        return setId(this, database.insert(getClass().getSimpleName(), null, values())) != -1;
    }

    private static long setId(Object model, long id) {
        try {
            Field field = model.getClass().getDeclaredField("id");
            field.setAccessible(true);
            field.setInt(model, (int) id);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return id;
    }

    /**
     * Writes every field, 0 and null included; LitePal's update skips default values unless
     * setToDefault names them.
     */
    public int update(long id) {
        return database.update(getClass().getSimpleName(), values(), "id = ?", new String[]{"" + id});
    }

    public static Query where(String... conditions) {
        return new Query(conditions);
    }

    public static <T> List<T> findAll(Class<T> model) {
        return new Query(new String[]{null}).find(model, null);
    }

    public static class Query {
        private final String[] conditions;

        Query(String[] conditions) {
            this.conditions = conditions;
        }

        public <T> T findFirst(Class<T> model) {
            List<T> rows = find(model, "1");
            return rows.isEmpty() ? null : rows.get(0);
        }

        <T> List<T> find(Class<T> model, String limit) {
            List<Field> fields = fields(model);
            String[] args = new String[conditions.length - 1];
            System.arraycopy(conditions, 1, args, 0, args.length);
            List<T> rows = new ArrayList<>();
            try (Cursor cursor = database.query(model.getSimpleName(), null, conditions[0], args, null, null, "id", limit)) {
                while (cursor.moveToNext()) {
                    T row = model.newInstance();
                    setId(row, cursor.getLong(cursor.getColumnIndex("id")));
                    for (Field field : fields) {
                        int column = cursor.getColumnIndex(field.getName());
                        field.set(row, field.getType() == int.class ? cursor.getInt(column) : cursor.getString(column));
                    }
                    rows.add(row);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return rows;
        }
    }
}
