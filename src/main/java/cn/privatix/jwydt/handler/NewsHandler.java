/*
 * Handler subtype whose handleMessage only passes the message to the base Handler.
 */
package cn.privatix.jwydt.handler;

import android.os.Handler;
import android.os.Message;

public class NewsHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
