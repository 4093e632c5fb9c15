/*
 * Stores paint entries in the paints table. Each row holds an id, one category icon string and a
 * single string listing several images. save writes that list string as given, and loadAll splits
 * it on commas back into a list of strings for each PaintResponse.PaintItem. Each call opens and
 * closes its own ResourcesDatabaseHelper connection, so no state is shared.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.rest.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ResourcesDatabaseHelper;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.PaintResponse;

import java.util.ArrayList;
import java.util.Arrays;

public class PaintDao {

    public PaintDao() {
    }

    /**
     * Builds one PaintItem per row, with its image list rebuilt from the stored string. An empty
     * table gives an empty list.
     */
    public ArrayList<PaintResponse.PaintItem> loadAll(Context context) {
        ResourcesDatabaseHelper dbHelper;
        dbHelper = new ResourcesDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ArrayList<PaintResponse.PaintItem> paints=new ArrayList<PaintResponse.PaintItem>();
        String selectQuery = "SELECT  * FROM paints";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                PaintResponse.PaintItem response=new PaintResponse.PaintItem();
                // The row id goes to setIndex; paint_id is the id the item keeps.
                response.setIndex(cursor.getInt(cursor.getColumnIndex("id")));
                response.setId(cursor.getInt(cursor.getColumnIndex("paint_id")));
                response.setCategoryIcon(cursor.getString(cursor.getColumnIndex("paint_image")));
                // The list is kept as one text column, so it is rebuilt by splitting on commas.
                String images = cursor.getString(cursor.getColumnIndex("paint_images"));
                // For example, a.png,b.png,c.png gives three entries. A value with no comma gives
                // a one-entry list, and trailing empty pieces such as the one after a.png, are
                // dropped by split, leaving one entry.
                String[] listImages = images.split(",");
                // Arrays.asList gives a fixed-size view, and copying it into an ArrayList lets the
                // item's list be added to or removed from.
                response.setImages(new ArrayList<String>(Arrays.asList(listImages)));
                paints.add(response);
            } while (cursor.moveToNext());
        }

        db.close(); // Closing database connection
        cursor.close();

        return paints;
    }

    /**
     * paintImages must already be comma-joined for loadAll to split it back. An image name that
     * itself contains a comma would come back as two entries.
     */
    public void save(Context context,
                     int paintId, String paintImage, String paintImages) {
        ResourcesDatabaseHelper dbHelper;
        dbHelper = new ResourcesDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Creating content values
        ContentValues values = new ContentValues();
        values.put("paint_id", paintId);
        values.put("paint_image", paintImage);
        values.put("paint_images", paintImages);

        // insert row
        db.insert("paints", null, values);
        // Every call adds a row, and insert's return value (row id, or -1 on failure) is ignored.
        db.close();
    }
}
