/*
 * Shows one article. The title from the launching intent appears at once, then a background
 * NewsDetailRunnable gets the newsid, the handler below and the stored user. The handler fills the
 * title, the source-and-time line and the HTML body from the NewsBean it receives. The three views
 * are found before the thread starts, so they are set by the time a message arrives.
 */
package cn.privatix.jwydt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.widget.TextView;

import cn.privatix.jwydt.bean.NewsBean;
import cn.privatix.jwydt.handler.runnable.NewsDetailRunnable;
import cn.privatix.jwydt.sqlite.UserDBManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 新闻详情页, 由 newsid 和 title 启动
 */
public class NewsDetailActivity extends Activity {

    private TextView titleTextView;
    private TextView infoTextView;
    private TextView contentTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail);
        titleTextView = (TextView) findViewById(R.id.detail_title);
        infoTextView = (TextView) findViewById(R.id.detail_info);
        contentTextView = (TextView) findViewById(R.id.detail_content);
        titleTextView.setText(getIntent().getStringExtra("title"));
        String newsid = getIntent().getStringExtra("newsid");
        // getOne is read here on the main thread and passes null on when no user row is stored.
        new Thread(new NewsDetailRunnable(newsid, handler, new UserDBManager(this).getOne())).start();
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            NewsBean bean = (NewsBean) msg.obj;
            // A null result keeps the intent's title and leaves the info and content views as they
            // were.
            if (bean == null) {
                return;
            }
            titleTextView.setText(bean.getTitle());
            String time = "";
            try {
                // inputtime is in seconds and Date takes milliseconds, so "1500000000" becomes
                // 1500000000000; a missing or non-numeric value throws, and the info line then
                // shows only the source.
                time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(bean.getInputtime()) * 1000));
            } catch (Exception e) {
            }
            infoTextView.setText(bean.getCopyfrom() + "  " + time);
            contentTextView.setText(Html.fromHtml(bean.getContent()));
        }
    };
}
