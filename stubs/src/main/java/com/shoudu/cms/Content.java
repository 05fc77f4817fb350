// Stand-in for the outside library com.shoudu.cms: CMS client, module "content".
package com.shoudu.cms;

import java.util.HashMap;
import java.util.Map;

public class Content {

    /** One page of articles: catid, offset. */
    public static String list_data(Map params) {
        return Api.call("content", "list_data", params);
    }

    /** One page of hot articles: offset, type. */
    public static String list_hot(Map params) {
        return Api.call("content", "list_hot", params);
    }

    /** All categories. */
    public static String list_category(Map params) {
        return Api.call("content", "list_category", params);
    }

    /** One article with its content. */
    public static String get_data(String newsid) {
        Map params = new HashMap();
        params.put("newsid", newsid);
        return Api.call("content", "get_data", params);
    }

    /** Articles of a position: positionid, catid, count. */
    public static String list_position(Map params) {
        return Api.call("content", "list_position", params);
    }

    /** One page of articles whose title holds tag: tag, offset. */
    public static String search(Map params) {
        return Api.call("content", "search", params);
    }
}
