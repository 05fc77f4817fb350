/*
 * Downloads one image from the thumb URL on the calling thread and posts the decoded Bitmap to a
 * Handler. The message is sent whether or not decoding worked; after any exception msg.obj is
 * null.
 */
package cn.privatix.jwydt.handler.runnable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageRunnable implements Runnable {
    private Handler handler;
    private String thumb;

    public ImageRunnable(String thumb, Handler handler) {
        this.handler = handler;
        this.thumb = thumb;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        try {
            URL url = new URL(thumb);
            URLConnection conn = url.openConnection();
            is = conn.getInputStream();

            bis = new BufferedInputStream(is);
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = false;
            // RGB_565 uses two bytes per pixel, and an inSampleSize of 2 halves the width and
            // height, so an 800x600 image decodes to 400x300, a quarter of the pixels.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inInputShareable = true;//同时设置才会有效
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeStream(is, null, options);

            bis.close();
            is.close();
        } catch (Exception e) {
            Log.e("", "*****************" + e.getMessage());
        } finally {
            // A garbage collection request follows every attempt, whether it succeeded or failed.
            System.gc();
        }
        Message msg = handler.obtainMessage();
        msg.obj = bitmap;
        handler.sendMessage(msg);
    }

}
