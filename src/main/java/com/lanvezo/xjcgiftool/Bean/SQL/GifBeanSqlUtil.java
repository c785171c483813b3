/*
 * Keeps the GIF history in table gif_bean of the SQLite file gif.db through one shared instance.
 * initDbHelp must run before any other call, or mDbHelp is still null. add replaces rows by the
 * unique gifPath. Reads go through query, which builds GifBeans newest id first. Both delete
 * methods remove the GIF files as well as the rows.
 */
package com.lanvezo.xjcgiftool.Bean.SQL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF history in SQLite. Deleting a row also deletes its GIF file.
 */
public class GifBeanSqlUtil {
    private static final String TABLE = "gif_bean";
    private static final GifBeanSqlUtil ourInstance = new GifBeanSqlUtil();
    private SQLiteOpenHelper mDbHelp;

    public static GifBeanSqlUtil getInstance() {
        return ourInstance;
    }

    private GifBeanSqlUtil() {
    }

    public void initDbHelp(Context context) {
        // The helper keeps the application context, not the caller's. Version 1 with an empty
        // onUpgrade means the schema comes only from onCreate.
        mDbHelp = new SQLiteOpenHelper(context.getApplicationContext(), "gif.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // gifPath UNIQUE is what lets add replace an existing row for the same file.
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, gifPath TEXT UNIQUE,"
                        + " type TEXT, remark TEXT, time TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * A row with the same gifPath is replaced.
     */
    public void add(GifBean bean) {
        ContentValues values = new ContentValues();
        // A null id is stored as NULL, so SQLite assigns the next AUTOINCREMENT id.
        values.put("id", bean.id);
        values.put("gifPath", bean.gifPath);
        values.put("type", bean.type);
        values.put("remark", bean.remark);
        values.put("time", bean.time);
        // On a gifPath clash REPLACE deletes the old row and inserts a new one. A re-added GIF
        // therefore gets a new id and moves to the top of searchAll.
        mDbHelp.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Every row, newest first.
     */
    public List<GifBean> searchAll() {
        return query(null, null);
    }

    /**
     * The row of this GIF path, or null.
     */
    public GifBean searchByID(String gifPath) {
        List<GifBean> list = query("gifPath=?", new String[]{gifPath});
        return list.isEmpty() ? null : list.get(0);
    }

    public void delByID(String gifPath) {
        mDbHelp.getWritableDatabase().delete(TABLE, "gifPath=?", new String[]{gifPath});
        // File.delete returns false instead of throwing when the file is missing, and that result
        // is ignored.
        new File(gifPath).delete();
    }

    public void delAll() {
        // Files go first because once the table is emptied their paths can no longer be read.
        for (GifBean bean : searchAll()) {
            new File(bean.gifPath).delete();
        }
        mDbHelp.getWritableDatabase().delete(TABLE, null, null);
    }

    private List<GifBean> query(String selection, String[] selectionArgs) {
        List<GifBean> list = new ArrayList<>();
        // Ids only grow, so id DESC lists the newest rows first.
        Cursor cursor = mDbHelp.getReadableDatabase().query(TABLE, null, selection, selectionArgs, null, null, "id DESC");
        try {
            while (cursor.moveToNext()) {
                list.add(new GifBean(cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                        cursor.getString(cursor.getColumnIndexOrThrow("gifPath")),
                        cursor.getString(cursor.getColumnIndexOrThrow("type")),
                        cursor.getString(cursor.getColumnIndexOrThrow("remark")),
                        cursor.getString(cursor.getColumnIndexOrThrow("time"))));
            }
        } finally {
            // finally closes the cursor even when reading a column throws.
            cursor.close();
        }
        return list;
    }
}
