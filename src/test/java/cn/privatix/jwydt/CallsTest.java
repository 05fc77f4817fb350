/*
 * Runs the app's request runnables and parsers directly, with no screen. Box.take starts each
 * runnable on its own thread, runs the main looper until the runnable's message arrives, and
 * returns the message's obj. The tests cover login, registration and password change; the news,
 * position, image and article calls; the ten-hour news cache; replies with a non-zero code; and
 * how categories are stored.
 */
package cn.privatix.jwydt;

import android.graphics.Bitmap;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.privatix.jwydt.bean.BeantUtils;
import cn.privatix.jwydt.bean.CategoryBean;
import cn.privatix.jwydt.bean.NewsBean;
import cn.privatix.jwydt.bean.UserBean;
import cn.privatix.jwydt.handler.runnable.CategoryRunnable;
import cn.privatix.jwydt.handler.runnable.ImageRunnable;
import cn.privatix.jwydt.handler.runnable.LoginRunnable;
import cn.privatix.jwydt.handler.runnable.NewsDetailRunnable;
import cn.privatix.jwydt.handler.runnable.NewsRunnable;
import cn.privatix.jwydt.handler.runnable.PositionRunnable;
import cn.privatix.jwydt.handler.runnable.RegRunnable;
import cn.privatix.jwydt.handler.runnable.UserChangePwdRunnable;
import cn.privatix.jwydt.sqlite.CategoryDBManager;
import cn.privatix.jwydt.sqlite.DBHelper;
import cn.privatix.jwydt.sqlite.NewsDBManager;
import cn.privatix.jwydt.sqlite.NewsDownlogDBManager;
import cn.privatix.jwydt.sqlite.UserDBManager;
import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CallsTest extends Host {

    /**
     * A page of news comes back as a map whose "items" entry holds the beans; the cast is
     * unchecked.
     */
    private static List<NewsBean> items(Object page) {
        return (List<NewsBean>) ((Map) page).get("items");
    }

    /**
     * Returns whatever LoginRunnable posts: a UserBean with its token, or null for a wrong
     * password as the next test shows.
     */
    private UserBean login(String un, String pwd) throws Exception {
        Box box = new Box();
        return (UserBean) box.take(new LoginRunnable(box, un, pwd));
    }

    @Test
    public void memberLogsInRegistersAndChangesPassword() throws Exception {
        assertEquals("a1b2c3d4e5f6", login("13800138000", "123456").getToken());
        Box box = new Box();
        UserBean user = (UserBean) box.take(new RegRunnable(box, "13900000000", "pw1", "pw1"));
        assertNotNull(user.getToken());
        String reply = (String) box.take(new UserChangePwdRunnable(box, "pw1", "pw2", "pw2", user.getToken()));
        assertEquals("0", new JSONObject(reply).getString("code"));
        // Logging in with the new password returns the token given at registration, so the change
        // took effect.
        assertEquals(user.getToken(), login("13900000000", "pw2").getToken());
    }

    @Test
    public void loginWithAWrongPasswordGivesNull() throws Exception {
        assertNull(login("13800138000", "wrong"));
    }

    @Test
    public void publicCallsPostTheirResults() throws Exception {
        // A user row with a token is stored first, so the article call below gets that user from
        // UserDBManager.getOne.
        new DBHelper(app).getWritableDatabase().execSQL("INSERT INTO user (userid, username, token) VALUES (?, ?, ?)",
                new Object[]{"1", "13800138000", "a1b2c3d4e5f6"});
        Box box = new Box();
        assertEquals("城市地铁新线今日开通运营", items(box.take(new NewsRunnable("1", 0, 0, box, app))).get(0).getTitle());
        assertEquals(4, items(box.take(new NewsRunnable("", 0, 1, box, app))).size());
        assertEquals("102", items(box.take(new NewsRunnable("", 0, 2, box, app))).get(0).getNewsid());
        assertEquals(4, items(box.take(new PositionRunnable("1", box))).size());
        assertTrue(box.take(new ImageRunnable(StandIn.url("thumb.png"), box)) instanceof Bitmap);
        NewsBean article = (NewsBean) box.take(new NewsDetailRunnable("102", box, new UserDBManager(app).getOne()));
        assertTrue(article.getContent().contains("首场降雪") && article.isIsfavor());
    }

    @Test
    public void newsPageComesFromTheStoreWithin10Hours() throws Exception {
        NewsBean stored = new NewsBean();
        stored.setNewsid("900");
        stored.setCatid("1");
        stored.setTitle("缓存的新闻");
        stored.setInputtime("1");
        new NewsDBManager(app).addSafity(stored);
        Map log = new HashMap();
        log.put("catid", "1");
        // The download log says category 1 was fetched an hour ago, inside the ten-hour window, so
        // the runnable returns the stored news.
        log.put("last_down_time", String.valueOf(new Date().getTime() - 3600 * 1000L));
        new NewsDownlogDBManager(app).addSafity(log);
        Box box = new Box();
        assertEquals("缓存的新闻", items(box.take(new NewsRunnable("1", 0, 0, box, app))).get(0).getTitle());

        // Storing the log again with a time eleven hours back puts it outside the window, and the
        // page then holds ten news from the server.
        log.put("last_down_time", String.valueOf(new Date().getTime() - 11 * 3600 * 1000L));
        new NewsDownlogDBManager(app).addSafity(log);
        assertEquals(10, items(box.take(new NewsRunnable("1", 0, 0, box, app))).size());
    }

    @Test
    public void repliesWhoseCodeIsNotZeroGiveNull() {
        // Each of the four parsers returns null for a reply whose code is "1".
        String no = "{\"code\":\"1\",\"msg\":\"no\"}";
        assertNull(BeantUtils.genData(no));
        assertNull(BeantUtils.genDetilData(no));
        assertNull(BeantUtils.genBean(no));
        assertNull(BeantUtils.genPptBean(no));
    }

    @Test
    public void categoriesKeepTheStoreOnAnEmptyReplyAndSkipVideo() {
        CategoryDBManager categories = new CategoryDBManager(app);
        CategoryBean old = new CategoryBean();
        old.setCatid("9");
        old.setCatname("旧栏目");
        categories.addSafe(old);
        // A null handler is enough here because only genData is called, which parses the reply and
        // rewrites the category table.
        CategoryRunnable runnable = new CategoryRunnable(null, app);
        // An empty data array returns an empty list and leaves the stored category 9 in place.
        assertEquals(0, runnable.genData("{\"code\":\"0\",\"data\":[]}").size());
        assertEquals("旧栏目", categories.listAll().get(0).getCatname());

        // A non-empty reply replaces the stored categories: category 9 is gone, 国内 is kept, and
        // catid 5 (视频) is left out of both the result and the table.
        List<CategoryBean> got = runnable.genData("{\"code\":\"0\",\"data\":[{\"catid\":\"1\",\"catname\":\"国内\"},"
                + "{\"catid\":\"5\",\"catname\":\"视频\"}]}");
        assertEquals(1, got.size());
        assertEquals(1, categories.listAll().size());
        assertEquals("国内", categories.listAll().get(0).getCatname());
    }
}
