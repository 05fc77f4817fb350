/*
 * Caches article headers in the news table, keyed by newsid, and reads them back per category.
 * search returns a map with the "items", "offset" and "count" keys the page parser also uses, but
 * no "nextoffset". Content and ad urls are not stored, so beans read back leave those fields null.
 * Each method opens and closes its own database.
 */
package cn.privatix.jwydt.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.privatix.jwydt.bean.NewsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The cached news articles (without their content).
 */
public class NewsDBManager {
    private Context context;

    public NewsDBManager(Context context) {
        this.context = context;
    }

    /**
     * Inserts the article, or replaces the one with the same newsid.
     */
    public void addSafity(NewsBean bean) {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("newsid", bean.getNewsid());
            cv.put("catid", bean.getCatid());
            cv.put("title", bean.getTitle());
            cv.put("thumb", bean.getThumb());
            cv.put("copyfrom", bean.getCopyfrom());
            cv.put("inputtime", bean.getInputtime());
            // Replacing on the newsid key means fetching an article again updates its headers
            // rather than adding a row.
            db.insertWithOnConflict("news", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } finally {
            db.close();
            helper.close();
        }
    }

    /**
     * The stored articles of a category ("0" for all), newest first, as
     * {"items", "offset" "0", "count"}.
     */
    public Map search(String catid) {
        ArrayList<NewsBean> items = new ArrayList<NewsBean>();
        String selection = null;
        String[] args = null;
        // "0" leaves selection and args null, which matches every row; any other value must equal
        // catid exactly.
        if (!"0".equals(catid)) {
            selection = "catid = ?";
            args = new String[]{catid};
        }
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = null;
        try {
            // inputtime is text, so a plain sort would put "999" before "1000" in descending
            // order; the cast sorts numerically, 1000 before 999, and a non-numeric value casts to
            // 0 and sorts last.
            c = db.query("news", new String[]{"newsid", "catid", "title", "thumb", "copyfrom", "inputtime"},
                    selection, args, null, null, "CAST(inputtime AS INTEGER) DESC");
            while (c.moveToNext()) {
                NewsBean bean = new NewsBean();
                bean.setNewsid(c.getString(0));
                bean.setCatid(c.getString(1));
                bean.setTitle(c.getString(2));
                bean.setThumb(c.getString(3));
                bean.setCopyfrom(c.getString(4));
                bean.setInputtime(c.getString(5));
                items.add(bean);
            }
        } finally {
            if (c != null)
                c.close();
            db.close();
            helper.close();
        }
        Map result = new HashMap();
        result.put("items", items);
        // offset is always "0" because the whole match is read at once; count is the row count, so
        // 3 rows give "3".
        result.put("offset", "0");
        result.put("count", String.valueOf(items.size()));
        return result;
    }
}
