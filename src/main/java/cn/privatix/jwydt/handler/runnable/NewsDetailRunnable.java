/*
 * Fetches one news item by id and parses it into a NewsBean. When a user is given, it also asks
 * the server whether that user has favored the item, then posts the bean to the Handler. Any
 * exception sends a message with a null obj instead.
 */
package cn.privatix.jwydt.handler.runnable;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.privatix.jwydt.bean.BeantUtils;
import cn.privatix.jwydt.bean.NewsBean;
import cn.privatix.jwydt.bean.UserBean;

import com.shoudu.cms.Api;
import com.shoudu.cms.Content;

import java.util.HashMap;
import java.util.Map;

public class NewsDetailRunnable implements Runnable {

    private Handler handler;
    private String newsid;
    private UserBean bean;

    public NewsDetailRunnable(String newsid, Handler handler, UserBean bean){
        this.newsid = newsid;
        this.handler = handler;
        this.bean = bean;
    }

    @Override
    public void run() {
        try {
            String json = Content.get_data(newsid);
            NewsBean newsBean  = BeantUtils.genDetilData(json);
            // With no user, isfavor is left as genDetilData set it. With a user, a reply of
            // exactly "0" marks the item favored, and anything else, null included, marks it not
            // favored.
            if(bean != null){
                Map<String,String> params = new HashMap<String,String>();
                params.put("token",bean.getToken());
                params.put("dataid",newsid);
                String favjson = Api.is_favor(params);
                if(favjson != null && favjson.equals("0")){
                    newsBean.setIsfavor(true );
                }else{
                    newsBean.setIsfavor(false );
                }
            }

            Message msg = handler.obtainMessage();
            msg.obj = newsBean;
            handler.sendMessage(msg);

        } catch (Exception e) {
            Log.e("error","**********"+e.getMessage());
            handler.sendMessage(handler.obtainMessage());
        }
    }
}
