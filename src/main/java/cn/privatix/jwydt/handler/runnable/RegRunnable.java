/*
 * Registers a user: the mobile number is sent under the un, m and n keys, together with both
 * password entries as p1 and p2. The reply is parsed into a UserBean with BeantUtils.genBean, and
 * that bean is posted to the Handler as msg.obj. No check that the passwords match is made here;
 * both go to the server as given.
 */
package cn.privatix.jwydt.handler.runnable;

import android.os.Handler;
import android.os.Message;

import cn.privatix.jwydt.bean.BeantUtils;
import cn.privatix.jwydt.bean.UserBean;

import com.shoudu.cms.Member;

import java.util.HashMap;
import java.util.Map;

public class RegRunnable implements Runnable {

    public RegRunnable(Handler handler, String mobile, String password1, String password2) {
        this.handler = handler;
        this.mobile = mobile;
        this.password1 = password1;
        this.password2 = password2;
    }

    private Handler handler;
    private String mobile;
    private String password1;
    private String password2;

    @Override
    public void run() {
        Map params = new HashMap();
        params.put("un",mobile);
        params.put("m",mobile);
        params.put("n",mobile);
        params.put("p1",password1);
        params.put("p2",password2);

        String json = Member.reg(params);

        UserBean bean = BeantUtils.genBean(json);

        Message msg = handler.obtainMessage();
        msg.obj = bean;
        handler.sendMessage(msg);
    }
}
