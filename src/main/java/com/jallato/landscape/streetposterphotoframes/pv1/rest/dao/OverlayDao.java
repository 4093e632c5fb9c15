/*
 * Saves and loads overlay images through the overlays table, mapping rows to
 * OverlayResponse.OverlayCategory.OverlayImage. Unlike most tables here, its columns use
 * underscores (overlay_id, overlay_image). loadAll reads them back together with the row id. Each
 * method opens its own ResourcesDatabaseHelper connection and closes it when done, so the methods
 * keep no shared state and can be called in any order.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.rest.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ResourcesDatabaseHelper;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.OverlayResponse;

import java.util.ArrayList;

public class OverlayDao {

    public OverlayDao() {
    }

    /**
     * Returns a fresh list with one OverlayImage per row, in SQLite's default order. It is empty
     * when the table has no rows.
     */
    public ArrayList<OverlayResponse.OverlayCategory.OverlayImage> loadAll(Context context) {
        ResourcesDatabaseHelper dbHelper;
        dbHelper = new ResourcesDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ArrayList<OverlayResponse.OverlayCategory.OverlayImage> overlays=new ArrayList<OverlayResponse.OverlayCategory.OverlayImage>();
        String selectQuery = "SELECT  * FROM overlays";
        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst fails on an empty result, which skips the loop and leaves the list empty.
        if (cursor.moveToFirst()) {
            do {
                OverlayResponse.OverlayCategory.OverlayImage response=new OverlayResponse.OverlayCategory.OverlayImage();
                // The row id goes to setIndex; overlay_id is the id the item keeps.
                response.setIndex(cursor.getInt(cursor.getColumnIndex("id")));
                response.setId(cursor.getInt(cursor.getColumnIndex("overlay_id")));
                // The overlay_image string goes into setOriginal unchanged.
                response.setOriginal(cursor.getString(cursor.getColumnIndex("overlay_image")));
                overlays.add(response);
            } while (cursor.moveToNext());
        }

        db.close(); // Closing database connection
        cursor.close();

        return overlays;
    }

    /**
     * Each call inserts a new row. No lookup for an existing overlayId happens here, so duplicates
     * depend on the table's constraints.
     */
    public void save(Context context, int overlayId, String overlayImage) {
        ResourcesDatabaseHelper dbHelper;
        dbHelper = new ResourcesDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Creating content values
        ContentValues values = new ContentValues();
        // These keys must match the underscore column names that loadAll reads.
        values.put("overlay_id", overlayId);
        values.put("overlay_image", overlayImage);

        // insert row
        db.insert("overlays", null, values);
        // The row id or -1 that insert returns is not kept, so the caller cannot tell whether the
        // row was written.
        db.close();
    }
}
