package cn.privatix.jwydt.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parsers for the CMS replies. Each returns null when the json is null, can't be parsed, or its
 * "code" is not "0".
 */
public class BeantUtils {

    /**
     * A news page: "items" (ArrayList of NewsBean), "count", "offset" and "nextoffset" as strings.
     */
    public static Map genData(String json) {
        JSONObject root = parseOk(json);
        if (root == null)
            return null;
        try {
            ArrayList<NewsBean> items = genItems(root.optJSONArray("data"));
            Map result = new HashMap();
            result.put("items", items);
            // Missing numbers get safe defaults so callers can read them unguarded.
            result.put("count", root.optString("count", String.valueOf(items.size())));
            result.put("offset", root.optString("offset", ""));
            result.put("nextoffset", root.optString("nextoffset", "0"));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One article with its content.
     */
    public static NewsBean genDetilData(String json) {
        JSONObject root = parseOk(json);
        if (root == null)
            return null;
        try {
            return genNews(root.getJSONObject("data"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The user of a login or register reply.
     */
    public static UserBean genBean(String json) {
        JSONObject root = parseOk(json);
        if (root == null)
            return null;
        try {
            JSONObject data = root.getJSONObject("data");
            UserBean bean = new UserBean();
            bean.setUserid(data.optString("userid"));
            bean.setUsername(data.optString("username"));
            bean.setToken(data.optString("token"));
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The ad slots of the channel's "adview" JSON array text.
     */
    public static List<AdBean> genAdBeans(String adview) {
        if (adview == null)
            return null;
        try {
            JSONArray as = new JSONArray(adview);
            List<AdBean> beans = new ArrayList<AdBean>();
            for (int i = 0; i < as.length(); i++) {
                JSONObject jo = as.getJSONObject(i);
                AdBean bean = new AdBean();
                bean.setUnion(jo.optString("union"));
                bean.setPosition(jo.optString("position"));
                bean.setKey(jo.optString("key"));
                beans.add(bean);
            }
            return beans;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A position list: "positionid" and "items" (ArrayList of NewsBean).
     */
    public static Map genPptBean(String json) {
        JSONObject root = parseOk(json);
        if (root == null)
            return null;
        try {
            Map result = new HashMap();
            result.put("positionid", root.optString("positionid"));
            result.put("items", genItems(root.optJSONArray("data")));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // The reply's root object, or null when it is missing, bad or its code is not "0".
    private static JSONObject parseOk(String json) {
        if (json == null)
            return null;
        try {
            JSONObject root = new JSONObject(json);
            if (!"0".equals(root.optString("code")))
                return null;
            return root;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Every item of a data array; an absent array gives an empty list.
    private static ArrayList<NewsBean> genItems(JSONArray as) throws Exception {
        ArrayList<NewsBean> items = new ArrayList<NewsBean>();
        if (as == null)
            return items;
        for (int i = 0; i < as.length(); i++) {
            items.add(genNews(as.getJSONObject(i)));
        }
        return items;
    }

    // One news item; content is only in the detail reply.
    private static NewsBean genNews(JSONObject jo) {
        NewsBean bean = new NewsBean();
        bean.setNewsid(jo.optString("newsid"));
        bean.setCatid(jo.optString("catid"));
        bean.setTitle(jo.optString("title"));
        bean.setThumb(jo.optString("thumb"));
        bean.setCopyfrom(jo.optString("copyfrom"));
        bean.setInputtime(jo.optString("inputtime"));
        if (jo.has("content"))
            bean.setContent(jo.optString("content"));
        return bean;
    }
}
