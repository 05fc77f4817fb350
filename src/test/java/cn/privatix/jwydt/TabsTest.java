/*
 * Checks the recommend and search footer tabs of MainActivity. It covers the hot-news list and its
 * return after recreation, searching with the enter key, paging, opening results and the clear
 * button. It also covers empty keywords, no matches and no network. One test destroys the activity
 * while requests are still under way and checks that the work still ends and the search was sent.
 */
package cn.privatix.jwydt;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TabsTest extends Host {

    private MainActivity main;

    private MainActivity tab(int footer) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(footer));
        return main;
    }

    private static int rows(ListView list) {
        // Counts only news rows by taking away header and footer views, and gives 0 before an
        // adapter is set.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void recommendListsTheHotNews() throws Exception {
        tab(R.id.footer_recommend_linearlayout);
        // Here the list is found under the tag RecommendNewList, while the recreated screen below
        // finds it under RecommendFragment.
        ListView list = main.getSupportFragmentManager().findFragmentByTag("RecommendNewList").getView().findViewById(R.id.newsListView);
        waitFor(() -> rows(list) > 0);
        // four hot news: two in the slider, two rows, then the ad
        assertEquals(3, rows(list));
        assertTrue(texts(list).contains("新能源汽车销量再创新高"));
    }

    @Test
    public void recommendComesBackWhenTheScreenIsRecreated() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get().findViewById(R.id.footer_recommend_linearlayout));
        // recreate rebuilds the activity, and the recommend list must come back and load rows
        // again.
        main = controller.recreate().get();
        ListView list = main.getSupportFragmentManager().findFragmentByTag("RecommendFragment").getView().findViewById(R.id.newsListView);
        waitFor(() -> rows(list) > 0);
    }

    @Test
    public void repliesThatArriveAfterTheScreenIsGoneAreDropped() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        click(main.findViewById(R.id.footer_bifen_linearlayout));
        search("没有这样的新闻");
        View refresh = main.findViewById(R.id.refresh);
        // The activity is destroyed after the search and before the category load started by
        // refresh returns.
        controller.pause().stop().destroy();
        refresh.performClick(); // a category load still on its way
        waitForQuiet();
        assertTrue(StandIn.asked("search"));
    }

    private void search(String keyword) {
        EditText edit = main.findViewById(R.id.search_edittext);
        edit.setText(keyword);
        // Only the ACTION_DOWN of the enter key is sent, which is enough to start the search.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void searchListsMatchesPagesOpensAndClears() throws Exception {
        tab(R.id.footer_bifen_linearlayout);
        ListView list = main.findViewById(R.id.searchListView);
        search("开");
        View clear = main.findViewById(R.id.clear);
        assertEquals(View.VISIBLE, clear.getVisibility());
        // The first page holds ten results, and scrolling to the end through the list's scroll
        // listener adds one more.
        waitFor(() -> rows(list) == 10);
        scrollToEnd(list);
        waitFor(() -> rows(list) == 11);

        // Position 0 opens the first result, news 101.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("101", next(main).getStringExtra("newsid"));
        click(clear);
        assertEquals("", ((EditText) main.findViewById(R.id.search_edittext)).getText().toString());
        assertEquals(View.INVISIBLE, clear.getVisibility());
    }

    @Test
    public void searchRules() throws Exception {
        tab(R.id.footer_bifen_linearlayout);
        // An empty keyword sends no search request; waitForQuiet lets any started work end before
        // the check.
        search("");
        waitForQuiet();
        assertFalse(StandIn.asked("search"));

        search("没有这样的新闻");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(main.getString(R.string.no_match_datas), ShadowToast.getTextOfLatestToast());

        // Offline, the no-network toast is there right after the key press, with no waiting.
        network(false);
        search("开");
        assertEquals(main.getString(R.string.nonet), ShadowToast.getTextOfLatestToast());
    }
}
