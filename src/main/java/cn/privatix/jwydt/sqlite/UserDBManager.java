/*
 * Reads the stored user row, if any, opening and closing its own database; nothing here writes the
 * table.
 */
package cn.privatix.jwydt.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.privatix.jwydt.bean.UserBean;

/**
 * Reads the stored user.
 */
public class UserDBManager {
    private Context context;

    public UserDBManager(Context context) {
        this.context = context;
    }

    /**
     * The stored user, or null.
     */
    public UserBean getOne() {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = null;
        try {
            // Limit "1" with no ORDER BY: if several rows exist, which one comes back is not fixed
            // by this query.
            c = db.query("user", new String[]{"userid", "username", "token"},
                    null, null, null, null, null, "1");
            // An empty table gives null.
            if (!c.moveToFirst())
                return null;
            UserBean bean = new UserBean();
            bean.setUserid(c.getString(0));
            bean.setUsername(c.getString(1));
            bean.setToken(c.getString(2));
            return bean;
        } finally {
            if (c != null)
                c.close();
            db.close();
            helper.close();
        }
    }
}
