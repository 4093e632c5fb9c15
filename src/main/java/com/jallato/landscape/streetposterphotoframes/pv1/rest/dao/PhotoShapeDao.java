/*
 * Handles the photo shape entries of the photoShapes table, mapped to ShapeResponse.ShapeItem.
 * These rows carry an id, an icon and a frame but no mask. loadAll leaves the mask field of each
 * item as the item's constructor leaves it, and save writes only those three values. Each call
 * opens its own ResourcesDatabaseHelper connection and closes it at the end, so calls are
 * independent.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.rest.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ResourcesDatabaseHelper;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.ShapeResponse;

import java.util.ArrayList;

public class PhotoShapeDao {

    public PhotoShapeDao() {
    }

    /**
     * Reads every row into a new list in SQLite's default order. An empty table gives an empty
     * list.
     */
    public ArrayList<ShapeResponse.ShapeItem> loadAll(Context context) {
        ResourcesDatabaseHelper dbHelper;
        dbHelper = new ResourcesDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ArrayList<ShapeResponse.ShapeItem> photoShapes=new ArrayList<ShapeResponse.ShapeItem>();
        String selectQuery = "SELECT  * FROM photoShapes";
        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst is false when no rows exist, so the loop is entered only with a valid
        // current row.
        if (cursor.moveToFirst()) {
            do {
                ShapeResponse.ShapeItem response=new ShapeResponse.ShapeItem();
                // The row id goes to setIndex; photoShapeId is the id the item keeps.
                response.setIndex(cursor.getInt(cursor.getColumnIndex("id")));
                response.setId(cursor.getInt(cursor.getColumnIndex("photoShapeId")));
                response.setIcon(cursor.getString(cursor.getColumnIndex("photoShapeIcon")));
                // Only icon and frame are set. Code using these items must not expect setMask to
                // have been called here.
                response.setFrames(cursor.getString(cursor.getColumnIndex("photoShapeFrame")));
                photoShapes.add(response);
            } while (cursor.moveToNext());
        }

        db.close(); // Closing database connection
        cursor.close();

        return photoShapes;
    }


    /**
     * Inserts one row per call. No check for an existing photoShapeId is made here, so repeated
     * ids produce repeated rows unless the table prevents it.
     */
    public void save(Context context,
                     int photoShapeId, String photoShapeIcon, String photoShapeFrame) {
        ResourcesDatabaseHelper dbHelper;
        dbHelper = new ResourcesDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Creating content values
        ContentValues values = new ContentValues();
        values.put("photoShapeId", photoShapeId);
        values.put("photoShapeIcon", photoShapeIcon);
        values.put("photoShapeFrame", photoShapeFrame);

        // insert row
        db.insert("photoShapes", null, values);
        // The row id or -1 returned by insert is thrown away, so the caller gets no failure
        // signal.
        db.close();
    }
}
