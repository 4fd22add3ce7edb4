/*
 * Stores Resource records in one SQLite table in resource.db and reads them back. A lookup returns
 * at most one row: among the matches, the one with the highest id, so with duplicate urls the
 * newest insert wins. save chooses insert or update only by whether the id is null. saveOrUpdate
 * first finds an existing row by url and adopts its id, so that url is updated rather than
 * duplicated. The database helper is built from the context held by PelvaLixApp, so instances must
 * be created after the application's onCreate.
 */
package com.pelvalix.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvalix.config.PelvaLixApp;
import com.pelvalix.entity.Resource;

import java.util.Date;

/**
 * 资源记录的保存和查询（SQLite）
 */
public class ResourceHelper {
    private static final String TABLE = "resource";
    private final DbHelper dbHelper;

    public ResourceHelper() {
        dbHelper = new DbHelper(PelvaLixApp.getAppContext());
    }

    public Resource getResByTagAndUrl(String tag, String url) {
        return query("tag = ? AND url = ?", tag, url);
    }

    public Resource findByUrl(String url) {
        return query("url = ?", url);
    }

    /**
     * 有 id 时更新该记录，否则新增
     */
    public void save(Resource resource) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toValues(resource);
        if (resource.getId() != null) {
            db.update(TABLE, values, "id = ?", new String[]{String.valueOf(resource.getId())});
        } else {
            // insert returns the new row id, or -1 on failure, and that value is written into the
            // resource as its id.
            resource.setId(db.insert(TABLE, null, values));
        }
    }

    /**
     * 按 url 查找：已有记录时更新它，否则新增
     */
    public void saveOrUpdate(Resource resource) {
        Resource old = findByUrl(resource.getUrl());
        if (old != null) {
            // Only the id is copied. Every other column of the old row, including tag and
            // create_time, is overwritten with this resource's values.
            resource.setId(old.getId());
        }
        save(resource);
    }

    private Resource query(String selection, String... args) {
        Cursor cursor = dbHelper.getReadableDatabase().query(TABLE, null, selection, args, null, null, "id DESC", "1");
        try {
            // An empty result gives null rather than an exception.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // downloaded is stored as 1 or 0, so only a stored 1 reads back as true.
            return new Resource(cursor.getLong(cursor.getColumnIndexOrThrow("id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("url")),
                    cursor.getString(cursor.getColumnIndexOrThrow("path")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("type")),
                    new Date(cursor.getLong(cursor.getColumnIndexOrThrow("create_time"))),
                    cursor.getString(cursor.getColumnIndexOrThrow("tag")),
                    cursor.getLong(cursor.getColumnIndexOrThrow("size")),
                    cursor.getInt(cursor.getColumnIndexOrThrow("downloaded")) == 1);
        } finally {
            // Closed in finally, so the cursor is released on both the empty and the found path.
            cursor.close();
        }
    }

    private static ContentValues toValues(Resource resource) {
        ContentValues values = new ContentValues();
        values.put("url", resource.getUrl());
        values.put("path", resource.getPath());
        values.put("type", resource.getType());
        // A missing creation time is written as the current time in milliseconds.
        values.put("create_time", resource.getCreateTime() == null ? System.currentTimeMillis() : resource.getCreateTime().getTime());
        values.put("tag", resource.getTag());
        values.put("size", resource.getSize());
        values.put("downloaded", resource.isDownloaded() ? 1 : 0);
        return values;
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // Schema version 1. onUpgrade does nothing, so raising this number alone leaves the
            // existing table unchanged.
            super(context, "resource.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, path TEXT,"
                    + " type INTEGER, create_time INTEGER, tag TEXT, size INTEGER, downloaded INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
