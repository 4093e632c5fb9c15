/*
 * Stands in for the MediaStore images table with an in-memory SQLite database. call turns a file
 * path into a new row and returns its content Uri. query, insert and delete go straight to that
 * table; update and getType do nothing.
 */
package com.jallato.landscape.streetposterphotoframes.pv1;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * The device's MediaStore images table: the picker queries its folders, the scanner adds a row per
 * file, the album queries and deletes rows.
 */
public class MediaStoreFake extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so every provider instance starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, title TEXT,"
                + " datetaken INTEGER, bucket_display_name TEXT, bucket_id TEXT)");
        return true;
    }

    @Override
    public Bundle call(String method, String path, Bundle extras) {
        File file = new File(path);
        ContentValues row = new ContentValues();
        row.put("_data", path);
        row.put("_size", file.length());
        row.put("title", file.getName().replace(".jpg", ""));
        row.put("datetaken", file.lastModified());
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("images", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the given Uri. If the insert fails, SQLiteDatabase.insert
        // returns -1, which ends up in the Uri.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("images", null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("images", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
