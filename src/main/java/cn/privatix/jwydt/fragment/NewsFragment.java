/*
 * Shows a news list that is loaded page by page in a background task. The first two items of the
 * first page become a swipeable picture header, and the remaining items fill a list with a loading
 * footer. onStart starts the first fetch while offset is still zero, scrolling to the bottom while
 * the list is idle fetches the next page, and the refresh button in the no-data panel runs the
 * fetch again. NewsListTask decides whether to download or read cached rows, records download
 * times, may append one ad item, and hands a result map to onPostExecute. onPostExecute advances
 * offset and rebuilds the list data. The scroll listener, the task and its result handler all
 * share offset, isLoading and beans.
 */
package cn.privatix.jwydt.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.privatix.jwydt.MainActivity;
import cn.privatix.jwydt.NewsDetailActivity;
import cn.privatix.jwydt.R;
import cn.privatix.jwydt.ad.AdUtils;
import cn.privatix.jwydt.adapter.NewsListViewAdapter;
import cn.privatix.jwydt.adapter.PagerPagerAdapter;
import cn.privatix.jwydt.bean.AdBean;
import cn.privatix.jwydt.bean.BeantUtils;
import cn.privatix.jwydt.bean.NewsBean;
import cn.privatix.jwydt.bean.UserBean;
import cn.privatix.jwydt.sqlite.NewsDBManager;
import cn.privatix.jwydt.sqlite.NewsDownlogDBManager;
import cn.privatix.jwydt.sqlite.UserDBManager;
import cn.privatix.jwydt.view.CircleIndicator;
import cn.privatix.jwydt.view.FragmentScrollView;
import cn.privatix.jwydt.view.NewsListView;

import com.shoudu.cms.Content;
import com.shoudu.cms.Member;
import com.shoudu.utils.DeviceLengthUtils;
import com.shoudu.utils.DeviceUtils;
import com.shoudu.utils.HttpUtils;
import com.shoudu.utils.NetworkUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment {
    private String ua;//user-agent
    private LinearLayout nodata;
    private TextView nodataTextView;
    private Button refresh;
    private ProgressBar loadingBar;
    private String catid;
    private String title;
    private int type; //0 category, 1 recommend, 2 collect
    private MainActivity context;
    private NewsListView listView;
    private NewsListViewAdapter adapter;
    /**
     * Next page position sent with each request. While it is 0, onStart fetches again, and a
     * failed result shows the no-data panel instead of only hiding the footer.
     */
    private int offset = 0;
    private View footer, header;

    /**
     * Set only by the scroll-triggered load and cleared in onPostExecute, so repeated idle events
     * at the bottom do not start overlapping page requests.
     */
    private boolean isLoading = false;//是不是正在加载数据的状态
    private View mView;
    /**
     * Collects every item received across pages. pagerBeans and listBeans are subList views over
     * it and are derived again after each addAll.
     */
    private List<NewsBean> beans;
    //图片的滑动
    private List<PicFragment> mFragmentList;
    private ViewPager mViewPager;
    private CircleIndicator indicator;
    private List<NewsBean> pagerBeans;
    private List<NewsBean> listBeans;
    private FragmentScrollView scrollView;
    /**
     * Filled by onScroll and compared in onScrollStateChanged; the two are equal when the last
     * row, footer included, is on screen.
     */
    int lastVisiableItem;
    int totalItemCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.news_fragment, container, false);

        // Inflated without a parent because onPostExecute later attaches them to the list as
        // header and footer views.
        footer = inflater.inflate(R.layout.list_view_footer, null);
        header = inflater.inflate(R.layout.pic_viewpager, null);
        initViews();
        initDatas();
        return mView;
    }

    private void initViews() {
        // The footer spinner stays hidden until a scroll-triggered load starts.
        footer.findViewById(R.id.loadingLinearLayout).setVisibility(View.GONE);
        nodata = (LinearLayout) mView.findViewById(R.id.nodata);
        nodataTextView = (TextView) mView.findViewById(R.id.news_nodata_textview);
        refresh = (Button) mView.findViewById(R.id.refresh);
        loadingBar = (ProgressBar) mView.findViewById(R.id.news_loading_progressbar);

        //addheader
        mViewPager = (ViewPager) header.findViewById(R.id.view_pager);//获取页面布局文件 id 为 view_pager
        indicator = (CircleIndicator) header.findViewById(R.id.indicator);//找到显示小圆点的id

        listView = (NewsListView) mView.findViewById(R.id.newsListView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() { //滑动的获取
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A load fires only when scrolling stops at the bottom. For example,
                // firstVisibleItem 5 plus visibleItemCount 7 gives 12, which equals a total of 12.
                if (totalItemCount == lastVisiableItem && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!isLoading) {
                        loadmore();//继续加载
                    } else {
                        Log.i("info", "******* now is loading" + catid + ".." + offset);
                    }
                }
            }

            // Shows the footer spinner and sets isLoading before fetching; onPostExecute undoes
            // both on success and on failure.
            private void loadmore() {
                isLoading = true;//设置加载数据的状态
                footer.findViewById(R.id.loadingLinearLayout).setVisibility(View.VISIBLE);
                getDatas();

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalCount) {
                lastVisiableItem = firstVisibleItem + visibleItemCount;
                totalItemCount = totalCount;
            }
        });
        Log.i("info", "------" + catid + "....." + title);
        // Retry from the no-data panel, using the current offset.
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingBar.setVisibility(View.VISIBLE);
                nodata.setVisibility(View.GONE);
                getDatas();
            }
        });
    }


    private void initDatas() {
        // getDatas passes this activity to the network check and to NewsListTask, and clicks start
        // activities from it.
        context = (MainActivity) getActivity();
        beans = new ArrayList<>();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An empty newsid marks an entry without a news id, such as the ad item appended
                // in doInBackground, which carries clickurl and thclkurl instead.
                NewsListViewAdapter.ViewHolder vh = (NewsListViewAdapter.ViewHolder) view.getTag();
                String newsid = (String) vh.newsid.getText();
                if (newsid == null || newsid.equals("")) {
                    Uri uri = Uri.parse(vh.clickurl);
                    String scheme = uri.getScheme();
                    // Only http and https click URLs are opened in a browser; the click-tracking
                    // request below is sent whatever the scheme.
                    if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                        Intent in = new Intent(Intent.ACTION_VIEW, uri);
                        in.addCategory(Intent.CATEGORY_BROWSABLE);
                        context.startActivity(in);
                    }
                    // Sent on its own thread because Android does not allow network calls on the
                    // main thread.
                    new Thread() {
                        @Override
                        public void run() {
                            HttpUtils.get(vh.thclkurl);
                        }
                    }.start();

                } else {
                    // Regular news opens the detail screen with its id and title.
                    Intent intent = new Intent(getContext(), NewsDetailActivity.class);
                    intent.putExtra("newsid", vh.newsid.getText());
                    intent.putExtra("title", vh.title.getText());
                    context.startActivity(intent);

                }
            }
        });

    }

    @Override
    public void onStart() {
        // Once a page has arrived, offset is no longer 0, so returning to the fragment does not
        // reload. An empty first page leaves offset at 0 and is fetched again on each start.
        if (offset == 0) {
            loadingBar.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
            getDatas();
        }
        super.onStart();
    }

    @SuppressLint("NewApi")
    private void getDatas() {

        WebView webview = new WebView(getContext());
        webview.getSettings();
        // Stored in ua, which the ad request in doInBackground URL-encodes.
        ua = WebSettings.getDefaultUserAgent(getContext());
        if (NetworkUtils.isNetworkConnected(context)) {
            // The parameter order catid, offset, type, ua matches params[0] to params[3] in
            // doInBackground.
            new NewsListTask(context).execute(new String[]{catid, String.valueOf(offset), String.valueOf(type), ua});
        } else {
            loadingBar.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
        }
    }

    public TextView getNodataTextView() {
        return nodataTextView;
    }

    public void setNodataTextView(TextView nodataTextView) {
        this.nodataTextView = nodataTextView;
    }

    public ProgressBar getLoadingBar() {
        return loadingBar;
    }

    public void setLoadingBar(ProgressBar loadingBar) {
        this.loadingBar = loadingBar;
    }

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<NewsBean> getBeans() {
        return beans;
    }

    public void setBeans(List<NewsBean> beans) {
        this.beans = beans;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the map built by BeantUtils.genData, with keys items, count, nextoffset and offset
     * that onPostExecute reads; null signals that nothing could be loaded.
     */
    public class NewsListTask extends AsyncTask<String, Void, Map> {

        UserBean bean;
        Context context;

        public NewsListTask(Context context) {
            this.context = context;
        }

        @Override
        protected Map doInBackground(String... params) {
            // Request parameters for the Content and Member calls; catid is added before an empty
            // value is replaced below.
            Map map = new HashMap();
            map.put("offset", params[1]);
            map.put("catid", params[0]);
            // Ten hours in milliseconds: 1000*60*60*10 = 36,000,000, which still fits in an int
            // before it is widened to long.
            long distance = 1000 * 60 * 60 * 10;
            long time = new Date().getTime();
            NewsDownlogDBManager nm = new NewsDownlogDBManager(context);
            // An empty category is keyed as "0" for the download log and the database search, but
            // the request map keeps the original value.
            if (params[0] == null || params[0].equals("")) //recommend
            {
                params[0] = "0";
            }
            Map last_down_log = nm.get(params[0]);
            boolean isNeedDown = false;
            // Later pages are always downloaded. Without a real connection the cache is used. With
            // no log entry the data is downloaded. Otherwise it is downloaded only if the last
            // download is older than distance; for example, 11 hours gives 39,600,000 >
            // 36,000,000.
            if (Integer.parseInt(params[1]) > 0) { //load more
                isNeedDown = true;

            } else if (!DeviceUtils.isRealConnected(context)) {
                isNeedDown = false;
            } else if (last_down_log == null) {
                isNeedDown = true;
            } else {
                if (time - Long.valueOf((String) last_down_log.get("last_down_time")) > distance) {
                    isNeedDown = true;
                }
            }

            Map result = null;
            int type = Integer.parseInt(params[2]);
            if (isNeedDown) {
                String json = null;
                if (type == 0) {
                    json = Content.list_data(map);
                } else if (type == 1) {
                    map.put("type", "1"); //Recommend
                    json = Content.list_hot(map);
                } else if (type == 2) {
                    // Favourites need the stored user's token.
                    UserBean userBean = new UserDBManager(context).getOne();
                    map.put("token", userBean.getToken());
                    json = Member.favoriate(map);
                }
                result = BeantUtils.genData(json);

                // On a failed parse the download log is not updated, so the next call tries the
                // network again.
                if (result == null) return null;
                List<NewsBean> ls = (List<NewsBean>) result.get("items");
                if (ls == null) {
                    ls = new ArrayList<>();
                }
                // Items are saved first, and only then is the download time recorded for this
                // category.
                saveToDb(ls);
                if (last_down_log == null)
                    last_down_log = new HashMap<>();
                last_down_log.put("catid", params[0]);
                last_down_log.put("last_down_time", String.valueOf(time));
                nm.addSafity(last_down_log);

            } else {
                // Only category lists are served from the cache, with a network fallback when no
                // cached items exist. Recommend and favourites are still fetched here and saved.
                if (type == 0) {
                    NewsDBManager nb = new NewsDBManager(context);
                    result = nb.search(params[0]);
                    Log.i("info", "---- get news from database");
                    if (result == null || ((List<NewsBean>) result.get("items")).size() == 0) {//如果没有获取到最新的本地的数据
                        result = BeantUtils.genData(Content.list_data(map));
                        save(result);
                    }
                } else if (type == 1) { //Recommend
                    map.put("type", "1");
                    result = BeantUtils.genData(Content.list_hot(map));
                    save(result);
                } else if (type == 2) { //genData collect
                    UserBean userBean = new UserDBManager(context).getOne();
                    map.put("token", userBean.getToken());
                    String json = Member.favoriate(map);
                    result = BeantUtils.genData(json);
                    save(result);
                }
            }
            // An ad id comes only from the adinall union, with a key that splits on ",,,," into
            // exactly two parts; "A,,,,B" gives adid "A". Without an ad id the result is returned
            // unchanged.
            String adid = null;
            String imgtracking = null;
            // add ad in news info
            try {
                AdBean bean = AdUtils.ad_check(context, "info");
                if (bean != null) {
                    if (!bean.getUnion().equals("adinall")) {
                        // other ad unions are not handled
                    } else {
                        String key = bean.getKey();
                        if (key != null) {
                            String[] keys = key.split(",,,,");
                            if (keys.length == 2) {
                                adid = keys[0];
                            }
                        }
                    }
                }
                if (adid == null) return result;
                //----- adinall ad
                String operatorName = DeviceUtils.getNetworkOperatorName(context);
                String carrier = "4";//移动1，联通2，电信3，其他4
                if (operatorName.contains("移动")) {
                    carrier = "1";
                } else if (operatorName.contains("联通")) {
                    carrier = "2";
                } else if(operatorName.contains("电信")){
                    carrier = "3";
                }
                DeviceUtils.NetworkType net = DeviceUtils.getNetworkType(context);
                boolean isT = DeviceUtils.isTabletDevice(context);
                String devicetype = "1";//0 unknow 1.phone 2.tablet
                if (isT) {
                    devicetype = "2";
                }
                String ip = DeviceUtils.getIp(context);
                // Drops an interface suffix such as "%wlan0" from "fe80::1%wlan0". With no '%',
                // indexOf returns -1, substring throws, and ip is kept as it was.
                try {//去掉 ip 中 % 之后的部分
                    ip = ip.substring(0, ip.indexOf("%"));
                } catch (Exception e) {

                }
                String appName = URLEncoder.encode(context.getString(R.string.app_name));
                // The ad height is 80sp converted to pixels, and lon and lat are fixed literal
                // values.
                String url = "http://app-test.adinall.com/api.m?adid=" + adid + "&adtype=7" +
                        "&width=" + DeviceUtils.getDisplay_widht(context) +
                        "&height=" + DeviceLengthUtils.sp2px(context, 80f) +
                        "&pkgname=" + DeviceUtils.getPackageName(context) +
                        "&appname=" + appName +
                        "&ua=" + URLEncoder.encode(ua) +
                        "&os=0" +
                        "&osv=" + DeviceUtils.getOsVersion(context) +
                        "&carrier=" + carrier +
                        "&conn=" + net.getIndex() +
                        "&ip=" + ip +
                        "&density=1" +
                        "&brand=" + DeviceUtils.getBrand(context) +
                        "&model=" + URLEncoder.encode(DeviceUtils.getModel(context)) +
                        "&uuid=" + DeviceUtils.getImei(context) +
                        "&mac=" + DeviceUtils.getMacAddress() +
                        "&lon=" + "111.67" +
                        "&lat=" + "49.87" +
                        "&pw=" + DeviceUtils.getDisplay_widht(context) +
                        "&ph=" + DeviceUtils.getDisplay_height(context) +
                        "&devicetype=" + devicetype;

                // A missing or non-200 returncode, or any missing JSON field, ends in the catch
                // below, which returns the news result without an ad.
                String adjson = HttpUtils.get(url);
                JSONObject obj = new JSONObject(adjson);
                String returncode = obj.getString("returncode");
                if (returncode == null || !returncode.equals("200")) {
                    Log.i("adinall", "---- adinall 信息流 do nothing" + adjson);
                    throw new Exception("adinall is gone");
                }
                JSONArray ja = obj.getJSONArray("ads");
                JSONObject ads = ja.getJSONObject(0);
                String imgurl = ads.getString("imgurl");
                String clickurl = ads.getString("clickurl");

                JSONArray thclkurlArray = ads.getJSONArray("thclkurl");
                String thclkurl = thclkurlArray.getString(0);

                JSONArray imgtrackingArray = ads.getJSONArray("imgtracking");
                imgtracking = imgtrackingArray.getString(0);
                String displaytitle = ads.getString("displaytitle");

                // The ad item has no newsid, which makes its click open clickurl. It is stamped
                // with the current time in seconds and appended after this page's items. A null
                // result throws here and is returned as null by the catch.
                NewsBean bean2 = new NewsBean();
                bean2.setThumb(imgurl);
                bean2.setTitle(displaytitle);
                bean2.setCopyfrom("广告 ");
                bean2.setInputtime(String.valueOf(new Date().getTime()/1000));
                bean2.setClickurl(clickurl);
                bean2.setThclkurl(thclkurl);
                List<NewsBean> beans = (List<NewsBean>) result.get("items");
                beans.add(bean2);
                result.put("items", beans);
            } catch (Exception e) {//没有广告
                e.printStackTrace();
                return result;
            }
            // Reached only after the ad was appended, so imgtracking holds the ad's first
            // impression URL; failures are ignored.
            try {
                HttpUtils.get(imgtracking);
            } catch (Exception e) { //ad 没有了
            }
            return result;
        }

        /**
         * Tolerates a null result or a missing items list, either of which the network paths can
         * produce.
         */
        private void save(Map result) {
            if (result == null) return;
            if (result.get("items") != null)
                saveToDb((List<NewsBean>) result.get("items"));
        }

        @Override
        protected void onPostExecute(Map result) {
            super.onPostExecute(result);
            // The task can finish after the fragment is detached, and then its views and child
            // fragment manager must not be touched.
            if (!isAdded()) return;
            // A failed first page shows the no-data panel. A failed later page only clears the
            // spinners and isLoading, so scrolling to the bottom can try again.
            if (result == null) {
                if (offset == 0) {
                    loadingBar.setVisibility(View.GONE);
                    nodata.setVisibility(View.VISIBLE);
                } else {
                    loadingBar.setVisibility(View.GONE);
                    isLoading = false;
                    footer.findViewById(R.id.loadingLinearLayout).setVisibility(View.GONE);
                }


            } else {
                loadingBar.setVisibility(View.GONE);
                int nextoffset = 0;
                int count = 0;
                if (result.get("count") != null)
                    count = Integer.valueOf((String) result.get("count"));
                if (result != null && result.get("nextoffset") != null) {
                    nextoffset = Integer.valueOf((String) result.get("nextoffset"));
                    Log.i("info", "--before " + nextoffset);
                }
                // The server's nextoffset wins; otherwise count is added. For example, with offset
                // 20 and count "10" the new offset is 30, and with nextoffset "40" it is 40.
                if (nextoffset == 0) {
                    offset += count;
                } else offset = nextoffset;
                if (result.get("items") != null) {
                    beans.addAll((List<NewsBean>) result.get("items"));
                    // Only the first page fills the picture header with up to two items. The list
                    // always shows beans from index 2 onward; with 12 items the header gets 0–1
                    // and the list 2–11.
                    if (result.get("offset").equals("0")) {
                        pagerBeans = beans.subList(0, Math.min(2, beans.size()));
                    }
                    listBeans = beans.subList(Math.min(2, beans.size()), beans.size());
                }

                // The pager is built only for a first page, and pagerBeans is then nulled so later
                // pages do not rebuild it. The adapter is cleared before adding the header and
                // footer because older ListView versions reject addHeaderView once an adapter is
                // set.
                if (pagerBeans != null) {
                    mFragmentList = new ArrayList<>();
                    for (int i = 0; i < pagerBeans.size(); i++) {
                        PicFragment f = PicFragment.newInstance(pagerBeans.get(i).getThumb(), pagerBeans.get(i).getTitle(), pagerBeans.get(i).getNewsid());
                        mFragmentList.add(f);//把图片 链接 title newsid
                    }
                    pagerBeans = null;
                    PagerPagerAdapter myPagerAdapter = new PagerPagerAdapter(getChildFragmentManager(), mFragmentList);
                    mViewPager.setAdapter(myPagerAdapter);
                    indicator.setViewPager(mViewPager);
                    listView.setAdapter(null);
                    listView.addHeaderView(header);
                    listView.addFooterView(footer);
                }
                // The first result creates the adapter; later results pass it the newly derived
                // listBeans view and refresh it.
                if (adapter == null) {
                    adapter = new NewsListViewAdapter(context, listBeans);
                    listView.setAdapter(adapter);
                } else {
                    adapter.setBeans(listBeans);
                    adapter.notifyDataSetChanged();
                }
                isLoading = false;
                footer.findViewById(R.id.loadingLinearLayout).setVisibility(View.GONE);


            }
        }
    }

    /**
     * Called from doInBackground, so the inserts run off the main thread, with one addSafity call
     * per item.
     */
    public void saveToDb(List<NewsBean> beans) {
        NewsDBManager nb = new NewsDBManager(context);
        for (NewsBean bean : beans) {
            nb.addSafity(bean);
        }
    }

    /**
     * Frees the thumbnail bitmaps of the rows on screen. It returns as soon as a child has no
     * holder or no thumb, which skips the remaining rows and the System.gc call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        int count = listView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = listView.getChildAt(i);
            NewsListViewAdapter.ViewHolder h = (NewsListViewAdapter.ViewHolder) view.getTag();
            if (h == null || h.thumb == null) {
                Log.i("info", "------h or h.thumb is null");
                return;
            }
            Bitmap bitmap = ((BitmapDrawable) h.thumb.getDrawable()).getBitmap();
            h.thumb.setImageBitmap(null);
            if (bitmap != null && !bitmap.isRecycled()) {
                try {
                    bitmap.recycle();
                } catch (Exception e) {
                    Log.i("debug", ".........recyle is something wrong ,please see the log");
                    e.printStackTrace();
                }
            }
        }
        try {
            System.gc();
        } catch (Exception e) {
            Log.i("debug", "......看看这里是不是会出问题");
            e.printStackTrace();
        }
        Log.d("DEBUG", "RECYLE..........................");
    }
}
