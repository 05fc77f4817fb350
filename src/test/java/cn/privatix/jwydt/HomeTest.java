/*
 * Drives the home screen of MainActivity. It covers tabs built from the categories, the pager of
 * category pages, the news list with its slider header and ad row, paging, and the ten-hour news
 * cache. It also covers the no-data view and its refresh button, both offline and when the server
 * cannot be reached. tabs and homeList build the activity and run the main looper until the tabs
 * and the first page of news exist. homePage finds the first page through the pager's fragment
 * tags.
 */
package cn.privatix.jwydt;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import cn.privatix.jwydt.adapter.NewsListViewAdapter;
import cn.privatix.jwydt.bean.CategoryBean;
import cn.privatix.jwydt.bean.ChannelBean;
import cn.privatix.jwydt.bean.NewsBean;
import cn.privatix.jwydt.fragment.HomeFragment;
import cn.privatix.jwydt.sqlite.CategoryDBManager;
import cn.privatix.jwydt.sqlite.ChannelDBManager;
import cn.privatix.jwydt.sqlite.NewsDBManager;
import cn.privatix.jwydt.sqlite.NewsDownlogDBManager;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class HomeTest extends Host {

    private MainActivity main;

    /**
     * Builds a fresh activity into main, which homePage reads, and waits until at least one tab
     * has been added.
     */
    private ViewGroup tabs() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(R.id.categoryLinearLayout);
        waitFor(() -> tabs.getChildCount() > 0);
        return tabs;
    }

    /** The view of the home page, the first category page. */
    private View homePage() {
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        // Pager pages are found by the tag format that FragmentPagerAdapter uses:
        // "android:switcher:", the pager id and the position, here 0.
        return home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.newsViewPager + ":0").getView();
    }

    /** The news list of the home page, once its first page is there. */
    private ListView homeList() throws Exception {
        tabs();
        ListView list = homePage().findViewById(R.id.newsListView);
        // getCount also counts header views, so the check waits until rows beyond them have
        // arrived.
        waitFor(() -> list.getAdapter() != null && list.getCount() > 2);
        return list;
    }

    @Test
    public void categoriesBecomeTabsAndFollowThePages() throws Exception {
        ViewGroup tabs = tabs();
        assertEquals(Arrays.asList("首页", "国内", "国际", "财经", "体育"), texts(tabs));
        ViewPager pager = main.findViewById(R.id.newsViewPager);
        // Clicking a tab moves the pager, and moving the pager selects the matching tab, so the
        // link works both ways.
        click(tabs.getChildAt(2));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected() && !tabs.getChildAt(0).isSelected());
        pager.setCurrentItem(3);
        assertTrue(tabs.getChildAt(3).isSelected() && !tabs.getChildAt(2).isSelected());
    }

    @Test
    public void offlineShowsNoDataAndRefreshRetries() throws Exception {
        // With no active network the no-data view is visible right after setup, with no waiting.
        // Once the network is back, refresh loads the five tabs and hides it.
        network(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View nodata = main.findViewById(R.id.nodata);
        assertEquals(View.VISIBLE, nodata.getVisibility());
        network(true);
        click(main.findViewById(R.id.refresh));
        ViewGroup tabs = main.findViewById(R.id.categoryLinearLayout);
        waitFor(() -> tabs.getChildCount() == 5);
        assertEquals(View.GONE, nodata.getVisibility());
    }

    @Test
    public void aServerThatFailsShowsNoDataAndRefreshRetries() throws Exception {
        String cms = System.getProperty("cms.url");
        // Nothing listens on port 1 of the local host, so requests to the cms.url server fail. The
        // old value is restored in finally for the checks after it.
        System.setProperty("cms.url", "http://127.0.0.1:1/");
        try {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View nodata = main.findViewById(R.id.nodata);
            waitFor(() -> nodata.getVisibility() == View.VISIBLE);
            CategoryBean stored = new CategoryBean();
            stored.setCatid("1");
            stored.setCatname("国内");
            // A category stored while the server is down lets refresh build tabs from the store:
            // the home tab plus 国内, two in all, while the home page shows no data.
            new CategoryDBManager(app).addSafe(stored);
            click(main.findViewById(R.id.refresh));
            ViewGroup tabs = main.findViewById(R.id.categoryLinearLayout);
            waitFor(() -> tabs.getChildCount() == 2);
            waitFor(() -> homePage().findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty("cms.url", cms);
        }
        // With cms.url restored, refresh on the home page loads its news.
        click(homePage().findViewById(R.id.refresh));
        ListView list = homePage().findViewById(R.id.newsListView);
        waitFor(() -> list.getCount() > 2);
    }

    @Test
    public void newsListPagesAndOpensRows() throws Exception {
        ListView list = homeList();
        // The header wraps the news adapter in a HeaderViewListAdapter, so it is taken out to
        // count news rows.
        NewsListViewAdapter adapter = (NewsListViewAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // 10 news: two in the slider, eight rows, then the info-stream ad
        assertEquals(9, adapter.getCount());
        NewsListViewAdapter.ViewHolder first = (NewsListViewAdapter.ViewHolder) adapter.getView(0, null, list).getTag();
        assertEquals("多地迎来今年首场降雪", first.title.getText());
        // Row 8 is the ad, whose view holder shows its title like a news row.
        View ad = adapter.getView(8, null, list);
        assertEquals("广告标题", ((NewsListViewAdapter.ViewHolder) ad.getTag()).title.getText());
        assertTrue(((java.util.List) new NewsDBManager(app).search("0").get("items")).size() >= 10);
        assertNotNull(new NewsDownlogDBManager(app).get("0"));

        // Scrolling to the end asks for the page at offset 10, and the adapter grows from 9 to 20.
        scrollToEnd(list);
        waitFor(() -> adapter.getCount() == 20);
        assertTrue(StandIn.asked("list_data?catid=&offset=10"));

        // Position 1 is the first row after the header, so the click opens news 102 in
        // NewsDetailActivity.
        list.performItemClick(adapter.getView(0, null, list), 1, 0);
        Intent article = next(main);
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("102", article.getStringExtra("newsid"));
        // Clicking the ad row opens its landing page with a view intent and reports the click.
        list.performItemClick(ad, 9, 0);
        assertEquals("http://app-test.adinall.com/landing", next(main).getDataString());
        waitFor(() -> StandIn.asked("/track/click"));
    }

    @Test
    public void homeListComesFromTheStoreWithin10Hours() throws Exception {
        // Three stored news with a download log an hour old make the home list come from the
        // store.
        storeNews(3);
        ListView list = homeList();
        assertTrue(texts(list).contains("缓存的新闻1"));
    }

    /** Stores n news of the home page, downloaded an hour ago. */
    private void storeNews(int n) {
        for (int i = 1; i <= n; i++) {
            NewsBean bean = new NewsBean();
            // Numbering starts at 1, so the first bean is 缓存的新闻1 with id 901.
            bean.setNewsid("90" + i);
            bean.setTitle("缓存的新闻" + i);
            bean.setInputtime("" + i);
            new NewsDBManager(app).addSafity(bean);
        }
        Map log = new HashMap();
        log.put("catid", "0");
        log.put("last_down_time", String.valueOf(new Date().getTime() - 3600 * 1000L));
        new NewsDownlogDBManager(app).addSafity(log);
    }

    @Test
    public void aPageOfOneNewsShowsItInTheSlider() throws Exception {
        ChannelBean channel = new ChannelBean(); // a fresh channel row without ad slots: no ad row
        channel.setInputtime(new Date().getTime());
        new ChannelDBManager(app).addSafity(channel);
        storeNews(1);
        tabs();
        // With a single news, the slider's pager holds one page.
        ViewPager slider = homePage().findViewById(R.id.view_pager);
        waitFor(() -> slider.getAdapter() != null);
        assertEquals(1, slider.getAdapter().getCount());
    }

    @Test
    public void sliderShowsPicturesDotsAndOpensTheArticle() throws Exception {
        ListView list = homeList();
        // Child 0 of the list is the header holding the slider and its dots.
        View header = list.getChildAt(0);
        ViewPager pager = header.findViewById(R.id.view_pager);
        ViewGroup dots = header.findViewById(R.id.indicator);
        // Two news go to the slider, giving two pages and two dots with the first selected.
        // Changing the page moves the selection.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        ImageView image = pager.findViewById(R.id.loop_image);
        waitFor(() -> image.getDrawable() != null);
        assertTrue(texts(pager).contains("城市地铁新线今日开通运营"));
        pager.setCurrentItem(1);
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());

        pager.findViewById(R.id.pagernews).performClick();
        assertEquals("101", next(main).getStringExtra("newsid"));
    }
}
