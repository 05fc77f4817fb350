/*
 * Records when each category's news was last downloaded, one row per catid in news_downlog, and
 * reads that row back. Each method opens and closes its own database.
 */
package cn.privatix.jwydt.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * When each category's news was last downloaded.
 */
public class NewsDownlogDBManager {
    private Context context;

    public NewsDownlogDBManager(Context context) {
        this.context = context;
    }

    /**
     * {"catid", "last_down_time" (ms as a string)} for the category, or null.
     */
    public Map get(String catid) {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = null;
        try {
            // catid is the primary key, so at most one row can match.
            c = db.query("news_downlog", new String[]{"catid", "last_down_time"},
                    "catid = ?", new String[]{catid}, null, null, null);
            if (!c.moveToFirst())
                return null;
            Map map = new HashMap();
            map.put("catid", c.getString(0));
            // Returned as the stored text; parsing it into a number is left to the caller.
            map.put("last_down_time", c.getString(1));
            return map;
        } finally {
            if (c != null)
                c.close();
            db.close();
            helper.close();
        }
    }

    /**
     * Inserts the log, or replaces the one with the same catid.
     */
    public void addSafity(Map map) {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            // String.valueOf turns a missing key into the text "null" rather than SQL NULL; a map
            // without last_down_time stores "null".
            cv.put("catid", String.valueOf(map.get("catid")));
            cv.put("last_down_time", String.valueOf(map.get("last_down_time")));
            // Replacing on the catid key keeps one row per category, holding the latest time.
            db.insertWithOnConflict("news_downlog", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
            helper.close();
        }
    }
}
