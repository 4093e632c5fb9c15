/*
 * Persists frame entries in the frames table and reads them back as FrameResponse.FrameItem
 * objects. save writes a frame id and an image string, and loadAll copies those two columns plus
 * the row id into each item. Every call opens its own connection through ResourcesDatabaseHelper
 * and closes it before returning, so nothing carries over between calls.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.rest.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ResourcesDatabaseHelper;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.FrameResponse;

import java.util.ArrayList;

public class FrameDao {

    public FrameDao() {
    }

    /**
     * Collects every row of frames into a new list. No rows give an empty list, and order follows
     * SQLite's default scan.
     */
    public ArrayList<FrameResponse.FrameItem> loadAll(Context context) {
        ResourcesDatabaseHelper dbHelper;
        dbHelper = new ResourcesDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ArrayList<FrameResponse.FrameItem> frames=new ArrayList<FrameResponse.FrameItem>();
        String selectQuery = "SELECT  * FROM frames";
        Cursor cursor = db.rawQuery(selectQuery, null);

        // The loop runs only after moveToFirst succeeds, so an empty table skips it entirely.
        if (cursor.moveToFirst()) {
            do {
                FrameResponse.FrameItem response=new FrameResponse.FrameItem();
                // The row id goes to setIndex; frameId is the id the item keeps.
                response.setIndex(cursor.getInt(cursor.getColumnIndex("id")));
                response.setId(cursor.getInt(cursor.getColumnIndex("frameId")));
                // The stored image string is set as the item's original value as is.
                response.setOriginal(cursor.getString(cursor.getColumnIndex("frameImage")));
                frames.add(response);
            } while (cursor.moveToNext());
        }

        db.close(); // Closing database connection
        cursor.close();

        return frames;
    }

    /**
     * Inserts one row per call, and a repeated frameId is not checked here. The column names must
     * stay in step with those loadAll reads.
     */
    public void save(Context context, int frameId, String frameImage) {
        ResourcesDatabaseHelper dbHelper;
        dbHelper = new ResourcesDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Creating content values
        ContentValues values = new ContentValues();
        values.put("frameId", frameId);
        values.put("frameImage", frameImage);

        // insert row
        db.insert("frames", null, values);
        // insert's result (row id, or -1 when rejected) is discarded, so a failed save is silent.
        db.close();
    }
}
