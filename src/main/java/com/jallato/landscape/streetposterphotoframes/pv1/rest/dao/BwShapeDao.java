/*
 * Handles the black-and-white shape entries held in the bwShapes table. loadAll reads every row
 * into a ShapeResponse.ShapeItem with id, icon, frame and mask, and save inserts one such row.
 * Each call opens and closes its own database connection through ResourcesDatabaseHelper, so the
 * calls share no state. The class has the same layout as the blur shape code but works on its own
 * table and column names.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.rest.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ResourcesDatabaseHelper;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.ShapeResponse;

import java.util.ArrayList;

public class BwShapeDao {

    public BwShapeDao() {
    }

    /**
     * Returns a new list built from all rows of bwShapes. An empty table gives an empty list, and
     * rows come in SQLite's default order.
     */
    public ArrayList<ShapeResponse.ShapeItem> loadAll(Context context) {
        ResourcesDatabaseHelper dbHelper;
        dbHelper = new ResourcesDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ArrayList<ShapeResponse.ShapeItem> bwShapes=new ArrayList<ShapeResponse.ShapeItem>();
        String selectQuery = "SELECT  * FROM bwShapes";
        Cursor cursor = db.rawQuery(selectQuery, null);

        // moveToFirst returns false when there are no rows, which keeps the loop from reading a
        // cursor that has no current row.
        if (cursor.moveToFirst()) {
            do {
                ShapeResponse.ShapeItem response=new ShapeResponse.ShapeItem();
                // The row id goes to setIndex; the item's id comes from bwShapeId below.
                response.setIndex(cursor.getInt(cursor.getColumnIndex("id")));
                response.setId(cursor.getInt(cursor.getColumnIndex("bwShapeId")));
                response.setIcon(cursor.getString(cursor.getColumnIndex("bwShapeIcon")));
                // Frame and mask are passed through as the strings stored, unchanged.
                response.setFrames(cursor.getString(cursor.getColumnIndex("bwShapeFrame")));
                response.setMask(cursor.getString(cursor.getColumnIndex("bwShapeMask")));
                bwShapes.add(response);
            } while (cursor.moveToNext());
        }

        db.close(); // Closing database connection
        cursor.close();

        return bwShapes;
    }

    /**
     * Adds one row per call. No check for an existing bwShapeId is made here, so a repeated save
     * of the same id yields duplicate rows unless the schema rejects them.
     */
    public void save(Context context,
                     int bwShapeId, String bwShapeIcon, String bwShapeFrame, String bwShapeMask) {
        ResourcesDatabaseHelper dbHelper;
        dbHelper = new ResourcesDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Creating content values
        ContentValues values = new ContentValues();
        // The column names written here must match those loadAll reads, or the values will not
        // come back.
        values.put("bwShapeId", bwShapeId);
        values.put("bwShapeIcon", bwShapeIcon);
        values.put("bwShapeFrame", bwShapeFrame);
        values.put("bwShapeMask", bwShapeMask);

        // insert row
        db.insert("bwShapes", null, values);
        // The row id returned by insert, which is -1 on failure, is ignored.
        db.close();
    }
}
