/*
 * Stores ad slots in the ad table and reads one back per position. Each method opens its own
 * DBHelper and database and closes both in finally, so no connection outlives a call.
 */
package cn.privatix.jwydt.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.privatix.jwydt.bean.AdBean;

/**
 * Ad slots, one per union and position.
 */
public class AdDBManager {
    private Context context;

    public AdDBManager(Context context) {
        this.context = context;
    }

    /**
     * Stores the slot, replacing one with the same union and position.
     */
    public void addSafity(AdBean bean) {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("adunion", bean.getUnion());
            cv.put("position", bean.getPosition());
            cv.put("adkey", bean.getKey());
            // The table is UNIQUE on (adunion, position); CONFLICT_REPLACE deletes the old row and
            // inserts a new one, which takes a fresh id.
            db.insertWithOnConflict("ad", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * The slot for this position (the first stored one if several unions have it), or null.
     */
    public AdBean get(String position) {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = null;
        try {
            // "id ASC" with limit "1" returns the oldest stored row for the position; example:
            // union X saved then Y gives X, but saving X again later gives X a larger id, so Y
            // comes back.
            c = db.query("ad", new String[]{"adunion", "position", "adkey"},
                    "position = ?", new String[]{position}, null, null, "id ASC", "1");
            // No row for the position returns null; finally still closes the cursor and database.
            if (!c.moveToFirst())
                return null;
            AdBean bean = new AdBean();
            bean.setUnion(c.getString(0));
            bean.setPosition(c.getString(1));
            bean.setKey(c.getString(2));
            return bean;
        } finally {
            if (c != null)
                c.close();
            db.close();
            helper.close();
        }
    }
}
