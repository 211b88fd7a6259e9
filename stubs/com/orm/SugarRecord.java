/*
 * Stand-in for the Sugar ORM's SugarRecord: no served version of that ORM has the API the app
 * is written against. One table per record class, named after it, with an id and a column per
 * instance field; a @Unique field gets a UNIQUE column, and saving a duplicate replaces the row.
 * Values are kept as text, as the app's records hold String fields only.
 */
package com.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.blogspot.galdania.musicfolderplayer.AppCommon;
import com.orm.dsl.Unique;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class SugarRecord<T> {
    protected Long id = null;

    public long save() {
        SQLiteDatabase db = open(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : fields(getClass())) {
                // A field that is not a String throws ClassCastException here, whereas Sugar ORM
                // also stores numbers, booleans and dates.
                values.put(field.getName(), (String) field.get(this));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // The table is named by the class's simple name, while Sugar ORM turns the name into upper
        // snake case.
        id = db.insertWithOnConflict(getClass().getSimpleName(), null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        return id;
    }

    public static <T extends SugarRecord<?>> List<T> listAll(Class<T> type) {
        List<T> list = new ArrayList<T>();
        // Rows come back in id order, whereas Sugar ORM's listAll sets no order.
        Cursor c = open(type).query(type.getSimpleName(), null, null, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                T record = type.newInstance();
                record.id = c.getLong(c.getColumnIndex("id"));
                for (Field field : fields(type)) {
                    field.set(record, c.getString(c.getColumnIndex(field.getName())));
                }
                list.add(record);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return list;
    }

    public static void deleteAll(Class<?> type) {
        open(type).delete(type.getSimpleName(), null, null);
    }

    // The database with the class's table in it
    private static SQLiteDatabase open(Class<?> type) {
        SQLiteDatabase db = AppCommon.getSugarContext().getDatabase().getDB();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + type.getSimpleName()
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : fields(type)) {
            sql.append(", ").append(field.getName());
            if (field.isAnnotationPresent(Unique.class)) {
                sql.append(" UNIQUE");
            }
        }
        db.execSQL(sql.append(")").toString());
        return db;
    }

    // The record's own instance fields
    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            int m = field.getModifiers();
            if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !field.isSynthetic()) {
                field.setAccessible(true);
                list.add(field);
            }
        }
        return list;
    }
}
