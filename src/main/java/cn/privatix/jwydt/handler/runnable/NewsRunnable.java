/*
 * Loads one page of news for a category and posts the result map to a Handler. type chooses the
 * source: 0 the category listing, 1 the hot list, 2 the logged-in user's favorites. A download log
 * for each category records when it was last fetched. The server is queried for later pages, or
 * for the first page when the device is connected and the log is missing or older than ten hours;
 * fetched items are saved and the log time is updated. Otherwise type 0 reads the database and
 * falls back to the server when it is empty, while types 1 and 2 still query the server.
 */
package cn.privatix.jwydt.handler.runnable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.privatix.jwydt.bean.BeantUtils;
import cn.privatix.jwydt.bean.NewsBean;
import cn.privatix.jwydt.sqlite.NewsDBManager;
import cn.privatix.jwydt.sqlite.NewsDownlogDBManager;
import cn.privatix.jwydt.sqlite.UserDBManager;

import com.shoudu.cms.Content;
import com.shoudu.cms.Member;
import com.shoudu.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsRunnable implements Runnable {
    private Handler handler;
    private String catid="";
    private Context context;
    private Integer offset=0;
    private int type;

    public NewsRunnable(String catid, Integer offset, int type, Handler handler, Context context) {
        this.catid = catid;
        this.offset = offset;
        this.type = type;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            String json = null;
            Map result = null;
            Map map = new HashMap<String ,String>();
            map.put("offset", String.valueOf(offset));
            map.put("catid",catid);
            // Ten hours in milliseconds: 10*60*60*1000 = 36,000,000.
            Long distance = 10*60*60*1000L;
            Long lastdowntime = Long.valueOf(0);
            Long time = new Date().getTime();
            boolean needDown = false;

            NewsDownlogDBManager nm = new NewsDownlogDBManager(context);

            // An empty or null catid becomes "0" before the log lookup, although the request map
            // already holds the original value.
            if (catid == null || catid.equals(""))
                catid = "0";
            Map newsDownlog=nm.get(catid);

            // Any offset above 0 always downloads, so only the first page can be served from the
            // database.
            if (offset > 0) {
                needDown = true;
            }else {
                // With no real connection the first page is not downloaded here and goes to the
                // else branch below.
                if(!DeviceUtils.isRealConnected(context)){
                    needDown = false;
                }else{
                    if(newsDownlog == null){
                        needDown = true ;
                    }else{
                         lastdowntime = Long.valueOf((String) newsDownlog.get("last_down_time"));
                        // Example: a log time 11 hours old gives 39,600,000 ms, above the
                        // 36,000,000 ms limit, so the page is downloaded; at 9 hours it is not.
                        if (time - lastdowntime > distance) {
                            needDown = true;
                        }
                    }
                }
            }

            if (needDown) {
                if (type == 0) {
                    json = Content.list_data(map);
                } else if (type == 1) {
                    map.put("type", "1");
                    json = Content.list_hot(map);
                } else if (type == 2) {
                    UserDBManager um = new UserDBManager(context);
                    // Favorites need the stored user's token, taken from UserDBManager.getOne.
                    map.put("token", um.getOne().getToken());
                    json = Member.favoriate(map);
                }
                result = BeantUtils.genData(json);

                // A null parse result is posted at once, which skips the database write and leaves
                // the download log unchanged.
                if (result == null)
                {
                    Message msg = handler.obtainMessage();
                    msg.obj = result;
                    handler.sendMessage(msg);
                    return;
                }else{
                    List<NewsBean> ls = (List<NewsBean>) result.get("items");
                    if(ls == null )
                        ls = new ArrayList<NewsBean>();

                    saveToDb(ls);

                    // The log entry is created if it is missing, stamped with the time read at the
                    // start of run, and stored with addSafity.
                    if(newsDownlog == null){
                        newsDownlog = new HashMap();
                    }
                    newsDownlog.put("catid",catid);
                    newsDownlog.put("last_down_time",String.valueOf(time));
                    nm.addSafity(newsDownlog);

                }


            } else {

                // In this branch only type 0 reads the database by catid; a missing or empty
                // cached list falls back to a server fetch whose items are saved.
                if (type == 0) {
                    NewsDBManager nb = new NewsDBManager(context);
                    result = nb.search(catid);
                    Log.i("info", "---- get news from database");
                    if (result == null || ((List<NewsBean>) result.get("items")).size() == 0) {
                        result = BeantUtils.genData(Content.list_data(map));
                        if (result != null && result.get("items") != null) {
                            saveToDb((List<NewsBean>) result.get("items"));
                        }
                    }
                } else if (type == 1) {
                    map.put("type", "1");
                    result = BeantUtils.genData(Content.list_hot(map));
                    saveToDb((List<NewsBean>) result.get("items"));
                } else if (type == 2) {
                    UserDBManager um = new UserDBManager(context);
                    map.put("token", um.getOne().getToken());
                    result = BeantUtils.genData(Member.favoriate(map));
                    saveToDb((List<NewsBean>) result.get("items"));
                }

            }
            Message msg = handler.obtainMessage();
            msg.obj = result;
            handler.sendMessage(msg);

        } catch (Exception e) {
            // Any exception posts a null result, the same signal the receiver gets from a failed
            // parse.
            Log.e("error", "**********" + e.getMessage());
            Message msg = handler.obtainMessage();
            msg.obj = null;
            handler.sendMessage(msg);
        }

    }

    public void saveToDb(List<NewsBean> beans){//保存到数据库

        NewsDBManager nb = new NewsDBManager(context);
        for(NewsBean bean : beans){
            nb.addSafity(bean);
        }
    }
}
