/*
 * Requests the items for a category from the position list call with a fixed count and position
 * id, prints the raw reply to standard output, parses it with BeantUtils.genPptBean and posts the
 * resulting map to the Handler as msg.obj.
 */
package cn.privatix.jwydt.handler.runnable;

import android.os.Handler;
import android.os.Message;

import cn.privatix.jwydt.bean.BeantUtils;

import com.shoudu.cms.Content;

import java.util.HashMap;
import java.util.Map;

public class PositionRunnable implements  Runnable {
    private Handler handler;
    private String catid;

    public PositionRunnable(String catid ,Handler handler) {
        this.catid = catid;
        this.handler = handler;
    }

    @Override
    public void run() {
        Map params = new HashMap();
        params.put("catid",catid);
        params.put("count","4");
        params.put("positionid","3219");

        String json = Content.list_position(params);
        System.out.println(json);
        Map result = BeantUtils.genPptBean(json) ;

        Message msg = handler.obtainMessage();
        msg.obj = result;
        handler.sendMessage(msg);
    }
}
