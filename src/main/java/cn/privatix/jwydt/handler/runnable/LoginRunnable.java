/*
 * Sends a login request with the given mobile number and password, parses the reply into a
 * UserBean through BeantUtils.genBean and posts it to the Handler as msg.obj. Nothing is caught
 * here, so if the call or the parsing throws, no message is sent.
 */
package cn.privatix.jwydt.handler.runnable;

import android.os.Handler;
import android.os.Message;

import cn.privatix.jwydt.bean.BeantUtils;
import cn.privatix.jwydt.bean.UserBean;

import com.shoudu.cms.Member;

import java.util.HashMap;
import java.util.Map;

public class LoginRunnable implements Runnable {

    private Handler handler;
    private String mobile;
    private String pwd;

    public LoginRunnable(Handler handler, String mobile, String pwd) {
        this.handler = handler;
        this.mobile = mobile;
        this.pwd = pwd;
    }

    @Override
    public void run() {
        Map params = new HashMap();
        params.put("un", mobile);
        params.put("pwd", pwd);

        String json = Member.login(params);

        UserBean bean = BeantUtils.genBean(json);

        Message msg = handler.obtainMessage();
        msg.obj = bean;
        handler.sendMessage(msg);

    }
}
