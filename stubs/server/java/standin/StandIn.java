// Stand-in for the CMS server and the adinall ad server, for tests: one local HTTP server.
// CMS requests go straight to cms.url; requests to http://app-test.adinall.com/... reach it as
// proxy requests (http.proxyHost/http.proxyPort point here).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StandIn {

    /** Every request URI the server got (CMS and ad), in order; ad requests hold the full URL. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private static final int PAGE = 10;

    private static HttpServer server;
    private static String base;

    // state, loaded from cms.json
    private static JSONArray categories;
    private static List<JSONObject> articles; // newest first
    private static List<String> hot;
    private static List<JSONObject> users;
    private static JSONObject channel;

    /**
     * Starts the server once and points cms.url and the HTTP proxy at it.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            load();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    serve(ex);
                }
            });
            server.setExecutor(Executors.newFixedThreadPool(4, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "standin");
                    t.setDaemon(true);
                    return t;
                }
            }));
            // the dispatcher thread takes its daemon flag from the thread that starts it
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    server.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (Exception e) {
            server = null;
            throw new RuntimeException("stand-in server did not start", e);
        }
        int port = server.getAddress().getPort();
        base = "http://127.0.0.1:" + port + "/";
        System.setProperty("cms.url", base);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * Full URL of a path on this server, e.g. url("thumb.png").
     */
    public static String url(String path) {
        start();
        return base + (path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * True when some recorded request URI contains part.
     */
    public static boolean asked(String part) {
        synchronized (requests) {
            for (String r : requests) {
                if (r.contains(part)) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- data

    private static void load() throws Exception {
        InputStream in = StandIn.class.getResourceAsStream("/standin/cms.json");
        JSONObject root = new JSONObject(new String(readAll(in), "UTF-8"));
        categories = root.getJSONArray("categories");
        articles = list(root.getJSONArray("articles"));
        Collections.sort(articles, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong("inputtime"), a.optLong("inputtime"));
            }
        });
        hot = strings(root.getJSONArray("hot"));
        users = list(root.getJSONArray("users"));
        channel = root.getJSONObject("channel");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            return is.readAllBytes();
        }
    }

    private static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> ls = new ArrayList<JSONObject>();
        for (int i = 0; i < a.length(); i++) {
            ls.add(a.getJSONObject(i));
        }
        return ls;
    }

    private static List<String> strings(JSONArray a) throws JSONException {
        List<String> ls = new ArrayList<String>();
        for (int i = 0; i < a.length(); i++) {
            ls.add(a.getString(i));
        }
        return ls;
    }

    // ---------------------------------------------------------------- http

    private static void serve(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        requests.add(uri.toString());
        String path = uri.getPath();
        Map<String, String> q = query(uri.getRawQuery());
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body;
        try {
            Object reply;
            if (path.equals("/api.m") || path.startsWith("/track/")) {
                System.out.println(uri);
                reply = path.equals("/api.m") ? ad(q) : "ok";
            } else if (path.equals("/thumb.png")) {
                reply = readAll(StandIn.class.getResourceAsStream("/standin/thumb.png"));
                type = "image/png";
            } else if (path.equals("/app.apk")) {
                reply = apk();
                type = "application/vnd.android.package-archive";
            } else {
                reply = cms(path, q);
            }
            if (reply == null) {
                status = 404;
                reply = "not found";
            }
            if (reply instanceof String) {
                type = "text/plain;charset=UTF-8";
            }
            body = reply instanceof byte[] ? (byte[]) reply : reply.toString().getBytes("UTF-8");
        } catch (Exception e) {
            status = 500;
            type = "text/plain;charset=UTF-8";
            body = String.valueOf(e).getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int i = pair.indexOf('=');
            try {
                if (i < 0) {
                    q.put(URLDecoder.decode(pair, "UTF-8"), "");
                } else {
                    q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                            URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            } catch (Exception e) {
                // bad escape: skip the pair
            }
        }
        return q;
    }

    private static String param(Map<String, String> q, String key) {
        String v = q.get(key);
        return v == null ? "" : v;
    }

    private static byte[] apk() {
        byte[] b = new byte[512];
        b[0] = 'P';
        b[1] = 'K';
        b[2] = 3;
        b[3] = 4;
        for (int i = 4; i < b.length; i++) {
            b[i] = (byte) i;
        }
        return b;
    }

    // ---------------------------------------------------------------- ad server

    private static JSONObject ad(Map<String, String> q) throws JSONException {
        String adtype = param(q, "adtype");
        JSONObject ad = new JSONObject();
        if (param(q, "adid").length() == 0 || !(adtype.equals("2") || adtype.equals("7"))) {
            return new JSONObject().put("returncode", "400").put("ads", new JSONArray());
        }
        if (adtype.equals("2")) { // 开屏
            ad.put("adm", "<html><body><a href=\"http://app-test.adinall.com/landing\">广告</a></body></html>");
        } else { // 信息流
            ad.put("imgurl", base + "thumb.png");
            ad.put("clickurl", "http://app-test.adinall.com/landing");
        }
        ad.put("thclkurl", new JSONArray().put("http://app-test.adinall.com/track/click"));
        ad.put("imgtracking", new JSONArray().put("http://app-test.adinall.com/track/show"));
        if (adtype.equals("7")) {
            ad.put("displaytitle", "广告标题");
        }
        return new JSONObject().put("returncode", "200").put("ads", new JSONArray().put(ad));
    }

    // ---------------------------------------------------------------- CMS

    private static synchronized Object cms(String path, Map<String, String> q) throws JSONException {
        if (path.equals("/content/list_category")) {
            return ok().put("data", categories);
        }
        if (path.equals("/content/list_data")) {
            return page(byCat(param(q, "catid")), q);
        }
        if (path.equals("/content/list_hot")) {
            List<JSONObject> ls = new ArrayList<JSONObject>();
            for (JSONObject a : articles) {
                if (hot.contains(a.getString("newsid"))) {
                    ls.add(a);
                }
            }
            return page(ls, q);
        }
        if (path.equals("/content/search")) {
            String tag = param(q, "tag");
            List<JSONObject> ls = new ArrayList<JSONObject>();
            for (JSONObject a : articles) {
                if (a.getString("title").contains(tag)) {
                    ls.add(a);
                }
            }
            return page(ls, q);
        }
        if (path.equals("/content/get_data")) {
            JSONObject a = article(param(q, "newsid"));
            if (a == null) {
                return fail("no such article");
            }
            return ok().put("data", item(a).put("content", a.getString("content")));
        }
        if (path.equals("/content/list_position")) {
            int count = toInt(q.get("count"));
            JSONArray data = new JSONArray();
            for (JSONObject a : byCat(param(q, "catid"))) {
                if (data.length() >= count) {
                    break;
                }
                data.put(item(a));
            }
            return ok().put("positionid", param(q, "positionid")).put("data", data);
        }
        if (path.equals("/member/favoriate")) {
            JSONObject u = userByToken(param(q, "token"));
            if (u == null) {
                return fail("bad token");
            }
            List<String> fav = strings(u.getJSONArray("favorites"));
            List<JSONObject> ls = new ArrayList<JSONObject>();
            for (JSONObject a : articles) {
                if (fav.contains(a.getString("newsid"))) {
                    ls.add(a);
                }
            }
            return page(ls, q);
        }
        if (path.equals("/api/load_channel_info")) {
            return ok().put("downaddr", base + "app.apk")
                    .put("version", channel.getString("version"))
                    .put("adview", channel.getJSONArray("adview").toString());
        }
        if (path.equals("/api/is_favor")) {
            JSONObject u = userByToken(param(q, "token"));
            if (u != null && strings(u.getJSONArray("favorites")).contains(param(q, "dataid"))) {
                return "0";
            }
            return "1";
        }
        if (path.equals("/member/login")) {
            JSONObject u = userByName(param(q, "un"));
            if (u == null || !u.getString("pwd").equals(param(q, "pwd"))) {
                return fail("用户名或密码错误");
            }
            return login(u);
        }
        if (path.equals("/member/reg")) {
            String un = param(q, "un");
            String p1 = param(q, "p1");
            if (un.length() == 0 || p1.length() == 0) {
                return fail("用户名和密码不能为空");
            }
            if (!p1.equals(param(q, "p2"))) {
                return fail("两次密码不一致");
            }
            if (userByName(un) != null) {
                return fail("用户已存在");
            }
            String userid = String.valueOf(users.size() + 1);
            JSONObject u = new JSONObject().put("userid", userid).put("un", un).put("pwd", p1)
                    .put("token", "token" + userid + "x" + un).put("favorites", new JSONArray());
            users.add(u);
            return login(u);
        }
        if (path.equals("/member/change_pwd")) {
            JSONObject u = userByToken(param(q, "token"));
            String pwd1 = param(q, "pwd1");
            if (u == null || !u.getString("pwd").equals(param(q, "pwd"))) {
                return fail("原密码错误");
            }
            if (pwd1.length() == 0 || !pwd1.equals(param(q, "pwd2"))) {
                return fail("两次密码不一致");
            }
            u.put("pwd", pwd1);
            return ok();
        }
        return null;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("code", "0");
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("code", "1").put("msg", msg);
    }

    private static JSONObject login(JSONObject u) throws JSONException {
        return ok().put("data", new JSONObject().put("userid", u.getString("userid"))
                .put("username", u.getString("un")).put("token", u.getString("token")));
    }

    /** One page of 10 from offset; nextoffset is offset + 10 even when the page is empty. */
    private static JSONObject page(List<JSONObject> ls, Map<String, String> q) throws JSONException {
        int offset = Math.max(0, toInt(q.get("offset")));
        JSONArray data = new JSONArray();
        for (int i = offset; i < ls.size() && i < offset + PAGE; i++) {
            data.put(item(ls.get(i)));
        }
        return ok().put("offset", String.valueOf(offset))
                .put("nextoffset", String.valueOf(offset + PAGE))
                .put("count", String.valueOf(data.length()))
                .put("data", data);
    }

    private static JSONObject item(JSONObject a) throws JSONException {
        return new JSONObject().put("newsid", a.getString("newsid"))
                .put("catid", a.getString("catid"))
                .put("title", a.getString("title"))
                .put("thumb", base + "thumb.png")
                .put("copyfrom", a.getString("copyfrom"))
                .put("inputtime", a.getString("inputtime"));
    }

    /** Articles of catid, newest first; "" means all. */
    private static List<JSONObject> byCat(String catid) throws JSONException {
        List<JSONObject> ls = new ArrayList<JSONObject>();
        for (JSONObject a : articles) {
            if (catid.length() == 0 || a.getString("catid").equals(catid)) {
                ls.add(a);
            }
        }
        return ls;
    }

    private static JSONObject article(String newsid) throws JSONException {
        for (JSONObject a : articles) {
            if (a.getString("newsid").equals(newsid)) {
                return a;
            }
        }
        return null;
    }

    private static JSONObject userByToken(String token) throws JSONException {
        for (JSONObject u : users) {
            if (token.length() > 0 && u.getString("token").equals(token)) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject userByName(String un) throws JSONException {
        for (JSONObject u : users) {
            if (u.getString("un").equals(un)) {
                return u;
            }
        }
        return null;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
