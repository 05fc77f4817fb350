/*
 * Loads the news category list and posts it to a Handler. Cached categories are read from the
 * local database first; the list is fetched from the server only when that table is empty, and
 * genData then rewrites the table with the fetched rows. A home entry with an empty catid is put
 * at the front before the list is sent as msg.obj. An empty or failed load sends a message whose
 * obj is null.
 */
package cn.privatix.jwydt.handler.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.privatix.jwydt.R;
import cn.privatix.jwydt.bean.CategoryBean;
import cn.privatix.jwydt.sqlite.CategoryDBManager;

import com.shoudu.cms.Content;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryRunnable implements Runnable {
    private Handler handler;
    private Context context;

    public CategoryRunnable(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            CategoryDBManager cm = new CategoryDBManager(context);
            List<CategoryBean> beans = cm.listAll();

            // The network fetch happens only when the cache is empty; a non-empty table is used as
            // it is.
            if (beans.size() == 0) {
                String json = Content.list_category(null);
                beans = genData(json);
            }

            Message msg = handler.obtainMessage();
            if (beans != null && beans.size() != 0) {
                // The home entry goes at index 0, ahead of every fetched or cached category, and
                // its name comes from the footer_index string.
                CategoryBean home = new CategoryBean(); //home category
                home.setCatname(context.getString(R.string.footer_index));
                home.setCatid("");
                beans.add(0, home);
                msg.obj = beans;
                handler.sendMessage(msg);
            } else {
                msg.obj = null;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            Log.e("error", "*************" + e.getMessage());
            // On any exception a message is still sent, with obj left null, so a failure still
            // reaches the receiver.
            handler.sendMessage(handler.obtainMessage());
        }
    }

    /**
     * Returns null when code is not "0"; otherwise it returns the parsed categories, each of which
     * is also written to the database. A parse error returns whatever was gathered before it,
     * possibly an empty list.
     */
    public List<CategoryBean> genData(String json) {
        List<CategoryBean> ls = new ArrayList();

        try {
            JSONObject root = new JSONObject(json);

            if (!root.getString("code").equals("0")) {
                ls = null;
            } else {
                JSONArray as = root.getJSONArray("data");

                CategoryDBManager cm = new CategoryDBManager(context);
                // The table is cleared only when the reply holds at least one category, so an
                // empty data array leaves the cache untouched.
                if (as.length() > 0) {
                    cm.deleteAll();//删除表里记录后，重写保存新的记录到数据库
                    Log.i("info", "---------------delete all category to refresh new");
                }
                for (int i = 0; i < as.length(); i++) {
                    JSONObject jo = as.getJSONObject(i);
                    CategoryBean bean = new CategoryBean();
                    // Rows whose catname equals this one literal are neither stored nor returned.
                    if (!jo.getString("catname").equals("视频")) {
                        bean.setCatname(jo.getString("catname"));
                        bean.setCatid(jo.getString("catid"));
                        cm.addSafe(bean);
                        ls.add(bean);
                    }

                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ls;
    }
}
