/*
 * Sends a password change for the user identified by token, passing the current password and both
 * new entries as pwd, pwd1 and pwd2. The raw reply string is posted to the Handler as msg.obj
 * without parsing, so the receiver has to interpret it.
 */
package cn.privatix.jwydt.handler.runnable;

import android.os.Handler;
import android.os.Message;

import com.shoudu.cms.Member;

import java.util.HashMap;
import java.util.Map;

public class UserChangePwdRunnable implements Runnable {

    private Handler handler;
    private String pwd;
    private String pwd1;
    private String pwd2;
    private String token;

    public UserChangePwdRunnable(Handler handler, String pwd,  String pwd1, String pwd2,String token){
        this.handler = handler;
        this.pwd = pwd;
        this.pwd1 = pwd1;
        this.pwd2 = pwd2;
        this.token = token;
    }

    @Override
    public void run() {
        Map params = new HashMap();
        params.put("pwd",pwd);
        params.put("pwd1",pwd1);
        params.put("pwd2",pwd2);
        params.put("token",token);
        String json = Member.change_pwd(params);

        Message msg = handler.obtainMessage();
        msg.obj = json;
        handler.sendMessage(msg);
    }
}
