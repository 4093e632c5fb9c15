/*
 * Keeps the blur shape entries of the blurShapes table and maps them to ShapeResponse.ShapeItem
 * objects. save writes one row from an id and three strings (icon, frame and mask), and loadAll
 * reads every row back, copying the same four columns plus the row id into each item. Both methods
 * open a fresh ResourcesDatabaseHelper connection per call and close it at the end, so nothing is
 * cached. Because of that, a row saved earlier is seen by the next loadAll.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.rest.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ResourcesDatabaseHelper;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.ShapeResponse;

import java.util.ArrayList;

public class BlurShapeDao {

    public BlurShapeDao() {
    }

    /**
     * Builds one ShapeItem per row and keeps no order beyond what SQLite returns. An empty table
     * yields an empty list.
     */
    public ArrayList<ShapeResponse.ShapeItem> loadAll(Context context) {
        ResourcesDatabaseHelper dbHelper;
        dbHelper = new ResourcesDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ArrayList<ShapeResponse.ShapeItem> blurShapes=new ArrayList<ShapeResponse.ShapeItem>();
        String selectQuery = "SELECT  * FROM blurShapes";
        Cursor cursor = db.rawQuery(selectQuery, null);

        // The do-while only runs after moveToFirst has placed the cursor on a real row, so the
        // first row is never skipped and an empty result never enters the loop.
        if (cursor.moveToFirst()) {
            do {
                ShapeResponse.ShapeItem response=new ShapeResponse.ShapeItem();
                // The row id goes to setIndex; the item's id comes from blurShapeId below.
                response.setIndex(cursor.getInt(cursor.getColumnIndex("id")));
                response.setId(cursor.getInt(cursor.getColumnIndex("blurShapeId")));
                response.setIcon(cursor.getString(cursor.getColumnIndex("blurShapeIcon")));
                // The frame and mask columns are copied as plain strings into setFrames and
                // setMask, with no parsing in this method.
                response.setFrames(cursor.getString(cursor.getColumnIndex("blurShapeFrame")));
                response.setMask(cursor.getString(cursor.getColumnIndex("blurShapeMask")));
                blurShapes.add(response);
            } while (cursor.moveToNext());
        }

        db.close(); // Closing database connection
        cursor.close();

        return blurShapes;
    }

    /**
     * Inserts a new row on every call. The four values go to the columns that loadAll reads back,
     * so a name changed here must change there too.
     */
    public void save(Context context,
                     int blurShapeId, String blurShapeIcon, String blurShapeFrame, String blurShapeMask) {
        ResourcesDatabaseHelper dbHelper;
        dbHelper = new ResourcesDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Creating content values
        ContentValues values = new ContentValues();
        values.put("blurShapeId", blurShapeId);
        values.put("blurShapeIcon", blurShapeIcon);
        values.put("blurShapeFrame", blurShapeFrame);
        values.put("blurShapeMask", blurShapeMask);

        // insert row
        db.insert("blurShapes", null, values);
        // The return value of insert (the row id, or -1 on failure) is not used, so a rejected row
        // goes unreported.
        db.close();
    }
}
