/*
 * Caches the category list in the category table. The table has no unique key on catid, so a
 * refresh is deleteAll followed by addSafe for each category. Every method opens and closes its
 * own database.
 */
package cn.privatix.jwydt.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.privatix.jwydt.bean.CategoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The cached category list.
 */
public class CategoryDBManager {
    private Context context;

    public CategoryDBManager(Context context) {
        this.context = context;
    }

    /**
     * Every category in insertion order; empty when none.
     */
    public List<CategoryBean> listAll() {
        List<CategoryBean> ls = new ArrayList<CategoryBean>();
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = null;
        try {
            // AUTOINCREMENT ids only grow, so ordering by id gives insertion order even after a
            // deleteAll.
            c = db.query("category", new String[]{"catid", "catname"},
                    null, null, null, null, "id ASC");
            // moveToNext starts before the first row, so every row is read; an empty table yields
            // an empty list, never null.
            while (c.moveToNext()) {
                CategoryBean bean = new CategoryBean();
                bean.setCatid(c.getString(0));
                bean.setCatname(c.getString(1));
                ls.add(bean);
            }
        } finally {
            if (c != null)
                c.close();
            db.close();
            helper.close();
        }
        return ls;
    }

    public void deleteAll() {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Removes every row; later inserts keep counting ids upward, which keeps the order of
            // listAll intact.
            db.delete("category", null, null);
        } finally {
            db.close();
            helper.close();
        }
    }

    public void addSafe(CategoryBean bean) {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            ContentValues cv = new ContentValues();
            cv.put("catid", bean.getCatid());
            cv.put("catname", bean.getCatname());
            // Plain insert with no conflict rule: adding the same catid twice stores two rows and
            // listAll returns both.
            db.insert("category", null, cv);
        } finally {
            db.close();
            helper.close();
        }
    }
}
