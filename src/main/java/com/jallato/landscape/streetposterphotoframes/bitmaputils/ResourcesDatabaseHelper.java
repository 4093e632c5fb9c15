/*
 * Defines the local SQLite schema named resources_db: nine tables, each with an autoincrement id,
 * an integer item id and one to three text columns. SQLiteOpenHelper runs onCreate only when the
 * database file does not yet exist, and runs onUpgrade when DATABASE_VERSION is higher than the
 * version stored in the file.
 */
package com.jallato.landscape.streetposterphotoframes.bitmaputils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ResourcesDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Editing onCreate alone changes nothing for installs that already have the database file;
     * only raising this number makes the helper call onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "resources_db";

    public ResourcesDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The item id columns carry no UNIQUE constraint, so inserting the same item id twice
        // yields two rows.
        String CREATE_FRAMES_TABLE = "CREATE TABLE frames(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "frameId INTEGER," +
                "frameImage TEXT)";
        db.execSQL(CREATE_FRAMES_TABLE);

        // Column names mix snake_case and camelCase across tables, such as overlay_id here and
        // frameId above, so each query must use the exact spelling for its table.
        String CREATE_OVERLAYS_TABLE = "CREATE TABLE overlays(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "overlay_id INTEGER," +
                "overlay_image TEXT)";
        db.execSQL(CREATE_OVERLAYS_TABLE);

        String CREATE_STICKERS_TABLE = "CREATE TABLE stickers(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "sticker_id INTEGER," +
                "sticker_image TEXT)";
        db.execSQL(CREATE_STICKERS_TABLE);

        // None of the text columns is declared NOT NULL, so a row can be inserted with only some
        // of them set.
        String CREATE_PHOTO_SHAPES_TABLE = "CREATE TABLE photoShapes(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "photoShapeId INTEGER," +
                "photoShapeIcon TEXT," +
                "photoShapeFrame TEXT)";
        db.execSQL(CREATE_PHOTO_SHAPES_TABLE);

        String CREATE_BLUR_SHAPES_TABLE = "CREATE TABLE blurShapes(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "blurShapeId INTEGER," +
                "blurShapeIcon TEXT," +
                "blurShapeFrame TEXT," +
                "blurShapeMask TEXT)";
        db.execSQL(CREATE_BLUR_SHAPES_TABLE);

        String CREATE_BW_SHAPES_TABLE = "CREATE TABLE bwShapes(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "bwShapeId INTEGER," +
                "bwShapeIcon TEXT," +
                "bwShapeFrame TEXT," +
                "bwShapeMask TEXT)";
        db.execSQL(CREATE_BW_SHAPES_TABLE);

        String CREATE_PAINTS_TABLE = "CREATE TABLE paints(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "paint_id INTEGER," +
                "paint_image TEXT," +
                "paint_images TEXT)";
        db.execSQL(CREATE_PAINTS_TABLE);

        String CREATE_PHOTO_BORDERS_TABLE = "CREATE TABLE photoBorders(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "photoBorderId INTEGER," +
                "photoBorderImage TEXT)";
        db.execSQL(CREATE_PHOTO_BORDERS_TABLE);

        // The table is named bgBorders while its columns use the photoBG prefix; queries must use
        // both names exactly as written.
        String CREATE_PHOTO_BG_TABLE = "CREATE TABLE bgBorders(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "photoBGId INTEGER," +
                "photoBGImage TEXT)";
        db.execSQL(CREATE_PHOTO_BG_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Delegates to onCreate, so an upgrade runs exactly the same CREATE TABLE statements
        // against the existing database.
        onCreate(db);
    }
}
