/*
 * Keeps photo border entries in the photoBorders table and maps them to
 * BorderResponse.BorderImage, the same item type used for background borders. loadAll reads the
 * row id, border id and image string of every row. save inserts one row from an id and image
 * string. Each call opens its own ResourcesDatabaseHelper connection and closes it before
 * returning, so nothing is kept between calls.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.rest.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ResourcesDatabaseHelper;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.BorderResponse;

import java.util.ArrayList;

public class PhotoBorderDao {

    public PhotoBorderDao() {
    }

    /**
     * Returns a new list of all photo borders in SQLite's default order, or an empty list when
     * there are none.
     */
    public ArrayList<BorderResponse.BorderImage> loadAll(Context context) {
        ResourcesDatabaseHelper dbHelper;
        dbHelper = new ResourcesDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ArrayList<BorderResponse.BorderImage> photoBorders=new ArrayList<BorderResponse.BorderImage>();

        String selectQuery = "SELECT  * FROM photoBorders";
        Cursor cursor = db.rawQuery(selectQuery, null);

        // Without a first row moveToFirst returns false, so the loop body never runs on an empty
        // table.
        if (cursor.moveToFirst()) {
            do {

                BorderResponse.BorderImage response=new BorderResponse.BorderImage();
                // The row id goes to setIndex; photoBorderId is the id the item keeps.
                response.setIndex(cursor.getInt(cursor.getColumnIndex("id")));
                response.setImageId(cursor.getInt(cursor.getColumnIndex("photoBorderId")));
                // The stored image string becomes the item's original URL without change.
                response.setOriginalUrl(cursor.getString(cursor.getColumnIndex("photoBorderImage")));
                photoBorders.add(response);
            } while (cursor.moveToNext());
        }

        db.close(); // Closing database connection
        cursor.close();

        return photoBorders;
    }

    /**
     * Adds a row per call, with no check for a photoBorderId already stored, so saving one border
     * twice gives two rows unless the table refuses it.
     */
    public void save(Context context, int photoBorderId, String photoBorderImage) {
        ResourcesDatabaseHelper dbHelper;
        dbHelper = new ResourcesDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Creating content values
        ContentValues values = new ContentValues();
        // Keys here must equal the column names loadAll reads.
        values.put("photoBorderId", photoBorderId);
        values.put("photoBorderImage", photoBorderImage);

        // insert row
        db.insert("photoBorders", null, values);
        // insert's result, the new row id or -1, is not used, so failures are not passed on.
        db.close();
    }
}
