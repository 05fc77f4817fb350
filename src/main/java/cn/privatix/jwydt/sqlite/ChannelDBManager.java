/*
 * Holds at most one row of channel info. addSafity clears the table and inserts the new row in one
 * transaction; getOne reads back the row with the highest id, or null when the table is empty.
 */
package cn.privatix.jwydt.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.privatix.jwydt.bean.ChannelBean;

/**
 * Keeps the one stored channel row.
 */
public class ChannelDBManager {
    private Context context;

    public ChannelDBManager(Context context) {
        this.context = context;
    }

    /**
     * The stored channel, or null.
     */
    public ChannelBean getOne() {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = null;
        try {
            // "id DESC" with limit "1" picks the newest row should the table hold more than one.
            c = db.query("channel", new String[]{"downloadUrl", "inputtime", "adview", "versionCode"},
                    null, null, null, null, "id DESC", "1");
            if (!c.moveToFirst())
                return null;
            ChannelBean bean = new ChannelBean();
            bean.setDownloadUrl(c.getString(0));
            // Stored as INTEGER, so it comes back as the same millisecond long that was written.
            bean.setInputtime(c.getLong(1));
            bean.setAdview(c.getString(2));
            bean.setVersionCode(c.getInt(3));
            return bean;
        } finally {
            if (c != null)
                c.close();
            db.close();
            helper.close();
        }
    }

    /**
     * Replaces whatever is stored with this one row.
     */
    public void addSafity(ChannelBean bean) {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Delete and insert commit together; if a step throws, endTransaction runs without
        // setTransactionSuccessful, the delete is rolled back and the old row stays.
        db.beginTransaction();
        try {
            db.delete("channel", null, null);
            ContentValues cv = new ContentValues();
            cv.put("downloadUrl", bean.getDownloadUrl());
            cv.put("inputtime", bean.getInputtime());
            cv.put("adview", bean.getAdview());
            cv.put("versionCode", bean.getVersionCode());
            db.insert("channel", null, cv);
            db.setTransactionSuccessful();
        } finally {
            // endTransaction must come before close, which is why it leads the finally block.
            db.endTransaction();
            db.close();
            helper.close();
        }
    }
}
