/*
 * Stores and reads the background border entries kept in the bgBorders table of the SQLite
 * database that ResourcesDatabaseHelper opens. loadAll turns every row into a
 * BorderResponse.BorderImage, and save adds one row built from a numeric id and an image string.
 * Each call builds its own helper and connection and closes the database before it returns, so no
 * state is shared between calls and they can be made in any order.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.rest.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ResourcesDatabaseHelper;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.BorderResponse;

import java.util.ArrayList;

public class BgBorderDao {

    public BgBorderDao() {
    }

    /**
     * Returns a new list with one item per row. With no ORDER BY, the order is whatever SQLite
     * yields.
     */
    public ArrayList<BorderResponse.BorderImage> loadAll(Context context) {
        ResourcesDatabaseHelper dbHelper;
        dbHelper = new ResourcesDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ArrayList<BorderResponse.BorderImage> bgBorders=new ArrayList<BorderResponse.BorderImage>();

        String selectQuery = "SELECT  * FROM bgBorders";
        Cursor cursor = db.rawQuery(selectQuery, null);

        // On an empty table moveToFirst is false, so the loop is skipped and an empty list comes
        // back rather than null.
        if (cursor.moveToFirst()) {
            do {

                BorderResponse.BorderImage response=new BorderResponse.BorderImage();
                // The table's own id column is read and passed to setIndex, so photoBGId is the id the
                // item keeps.
                response.setIndex(cursor.getInt(cursor.getColumnIndex("id")));
                response.setImageId(cursor.getInt(cursor.getColumnIndex("photoBGId")));
                // Columns are looked up by name, so their position in the table does not matter.
                response.setOriginalUrl(cursor.getString(cursor.getColumnIndex("photoBGImage")));
                bgBorders.add(response);
            } while (cursor.moveToNext());
        }

        db.close(); // Closing database connection
        cursor.close();

        return bgBorders;
    }

    /**
     * Each call adds a row. Nothing here checks for a stored row with the same photoBgId, so
     * saving one id twice leaves two rows unless the table forbids it.
     */
    public void save(Context context, int photoBgId, String photoBgImage) {
        ResourcesDatabaseHelper dbHelper;
        dbHelper = new ResourcesDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Creating content values
        ContentValues values = new ContentValues();
        values.put("photoBGId", photoBgId);
        values.put("photoBGImage", photoBgImage);

        // insert row
        db.insert("bgBorders", null, values);
        // insert returns the new row id, or -1 when the row is rejected. That value is dropped, so
        // the caller is not told of a failed insert.
        db.close();
    }
}
