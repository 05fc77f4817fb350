/*
 * Opens jwydt.db at version 1 and creates all six tables the first time the file is opened. The
 * managers each build a new DBHelper per call and close it afterward.
 */
package cn.privatix.jwydt.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database and its whole schema.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "jwydt.db";
    private static final int DB_VERSION = 1;

    public DBHelper(Context context) {
        // A null factory gives the default cursors.
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE channel (id INTEGER PRIMARY KEY AUTOINCREMENT, downloadUrl TEXT,"
                + " inputtime INTEGER, adview TEXT, versionCode INTEGER)");
        // "union" is an SQL keyword, so the column is adunion.
        db.execSQL("CREATE TABLE ad (id INTEGER PRIMARY KEY AUTOINCREMENT, adunion TEXT,"
                + " position TEXT, adkey TEXT, UNIQUE (adunion, position))");
        // No unique constraint on catid, so duplicates are possible.
        db.execSQL("CREATE TABLE category (id INTEGER PRIMARY KEY AUTOINCREMENT, catid TEXT,"
                + " catname TEXT)");
        // newsid is the primary key, so CONFLICT_REPLACE overwrites by id; inputtime is TEXT,
        // which is why searches cast it to sort.
        db.execSQL("CREATE TABLE news (newsid TEXT PRIMARY KEY, catid TEXT, title TEXT,"
                + " thumb TEXT, copyfrom TEXT, inputtime TEXT)");
        // One row per category, keyed by catid.
        db.execSQL("CREATE TABLE news_downlog (catid TEXT PRIMARY KEY, last_down_time TEXT)");
        // No key and no row limit; readers take whichever row the query returns first.
        db.execSQL("CREATE TABLE user (userid TEXT, username TEXT, token TEXT)");
    }

    /**
     * onCreate runs only when the file does not exist yet, so any schema change needs DB_VERSION
     * raised and its steps written here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
