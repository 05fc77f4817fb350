/*
 * Binds a list of NewsBean to news_list_item rows: id, title, source with a month-day time, and a
 * thumbnail fetched on its own thread. Rows are reused through a ViewHolder kept as the row view's
 * tag. The thumbnail ImageView's own tag holds the url last asked for, so an image that arrives
 * for an earlier use of the row is dropped.
 */
package cn.privatix.jwydt.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.privatix.jwydt.R;
import cn.privatix.jwydt.bean.NewsBean;
import cn.privatix.jwydt.handler.ImageHandler;
import cn.privatix.jwydt.handler.runnable.ImageRunnable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 新闻列表的每一行: 标题, 来源和时间, 缩略图
 */
public class NewsListViewAdapter extends BaseAdapter {

    private Context context;
    private List<NewsBean> beans;

    public NewsListViewAdapter(Context context, List<NewsBean> beans) {
        this.context = context;
        this.beans = beans;
    }

    public void setBeans(List<NewsBean> beans) {
        this.beans = beans;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can exist before any data is set.
        return beans == null ? 0 : beans.size();
    }

    @Override
    public Object getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change when setBeans swaps
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // Passing the parent with false takes layout params from the list without attaching
            // the row twice.
            convertView = LayoutInflater.from(context).inflate(R.layout.news_list_item, parent, false);
            vh = new ViewHolder();
            vh.newsid = (TextView) convertView.findViewById(R.id.newsid);
            vh.title = (TextView) convertView.findViewById(R.id.title);
            vh.copyfrom = (TextView) convertView.findViewById(R.id.copyfrom);
            vh.thumb = (ImageView) convertView.findViewById(R.id.thumb);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        NewsBean bean = beans.get(position);
        vh.newsid.setText(bean.getNewsid());
        vh.title.setText(bean.getTitle());
        String time = "";
        try {
            // Seconds times 1000 as in the detail screen; a bad inputtime leaves only the source
            // in the line.
            time = new SimpleDateFormat("MM-dd HH:mm").format(new Date(Long.parseLong(bean.getInputtime()) * 1000));
        } catch (Exception e) {
        }
        vh.copyfrom.setText(bean.getCopyfrom() + "  " + time);
        // The ad urls ride on the holder, so they can be read back through the row view's tag.
        vh.clickurl = bean.getClickurl();
        vh.thclkurl = bean.getThclkurl();
        loadThumb(vh.thumb, bean.getThumb());
        return convertView;
    }

    /**
     * 在线程中下载缩略图, 行被复用时只显示最后请求的图片
     */
    @SuppressLint("HandlerLeak")
    private void loadThumb(final ImageView thumb, final String url) {
        // The tag is set before the empty check, so a reused row that asked for url A and now has
        // no thumbnail no longer matches A when A's image arrives.
        thumb.setTag(url);
        if (url == null || url.equals("")) {
            return;
        }
        new Thread(new ImageRunnable(url, new ImageHandler() {
            @Override
            public void handleMessage(Message msg) {
                // Example: a row asks for A, is reused for B, then A's bitmap arrives; the tag is
                // B, so A is not shown. A null obj is skipped.
                if (msg.obj != null && url.equals(thumb.getTag())) {
                    thumb.setImageBitmap((Bitmap) msg.obj);
                }
            }
        })).start();
    }

    public static class ViewHolder {
        public TextView newsid;
        public TextView title;
        public TextView copyfrom;
        public ImageView thumb;
        public String clickurl;
        public String thclkurl;
    }
}
