/*
 * Stores sticker images in the stickers table and reads them back as
 * StickerResponse.StickerCategory.StickerImage objects. save inserts a sticker id and an image
 * string, and loadAll turns every row into one item. Each call opens and closes its own connection
 * through ResourcesDatabaseHelper, so the two methods share no state and may run in either order.
 */
package com.jallato.landscape.streetposterphotoframes.pv1.rest.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallato.landscape.streetposterphotoframes.bitmaputils.ResourcesDatabaseHelper;
import com.jallato.landscape.streetposterphotoframes.pv1.rest.model.StickerResponse;

import java.util.ArrayList;

public class StickerDao {

    public StickerDao() {
    }

    /**
     * Returns all stickers as a new list in SQLite's default order. The list is empty when no rows
     * are stored.
     */
    public ArrayList<StickerResponse.StickerCategory.StickerImage> loadAll(Context context) {
        ResourcesDatabaseHelper dbHelper;
        dbHelper = new ResourcesDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ArrayList<StickerResponse.StickerCategory.StickerImage> stickers = new ArrayList<StickerResponse.StickerCategory.StickerImage>();

        String selectQuery = "SELECT  * FROM stickers";
        Cursor cursor = db.rawQuery(selectQuery, null);

        // The loop starts only when moveToFirst finds a row, so an empty table goes straight to
        // closing.
        if (cursor.moveToFirst()) {
            do {
                StickerResponse.StickerCategory.StickerImage response = new StickerResponse.StickerCategory.StickerImage();
                response.setId(cursor.getInt(cursor.getColumnIndex("id")));
                response.setId(cursor.getInt(cursor.getColumnIndex("sticker_id")));
                // The image string is passed to setOriginal unchanged.
                response.setOriginal(cursor.getString(cursor.getColumnIndex("sticker_image")));
                stickers.add(response);
            } while (cursor.moveToNext());
        }

        db.close(); // Closing database connection
        cursor.close();

        return stickers;
    }

    /**
     * Each call inserts a new row and nothing here checks for an existing stickerId. The keys must
     * match the underscore column names loadAll reads.
     */
    public void save(Context context, int stickerId, String stickerImage) {
        ResourcesDatabaseHelper dbHelper;
        dbHelper = new ResourcesDatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Creating content values
        ContentValues values = new ContentValues();
        values.put("sticker_id", stickerId);
        values.put("sticker_image", stickerImage);

        // insert row
        db.insert("stickers", null, values);
        // insert returns the row id or -1 on failure, and that value is not used.
        db.close();
    }
}
