// Stand-in for the outside library com.shoudu.cms: CMS client, module "api".
package com.shoudu.cms;

import com.shoudu.utils.HttpUtils;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class Api {

    /**
     * Channel info: download address, version and ad settings.
     */
    public static String load_channel_info() {
        return call("api", "load_channel_info", null);
    }

    /**
     * Favourite state of dataid for token: "0" favourite, otherwise not.
     */
    public static String is_favor(Map params) {
        return call("api", "is_favor", params);
    }

    /**
     * GET <base><module>/<method>?k=v&... and return the reply text, null on failure.
     * base is the system property cms.url.
     */
    static String call(String module, String method, Map params) {
        StringBuilder url = new StringBuilder();
        url.append(System.getProperty("cms.url", "http://127.0.0.1:8080/"));
        url.append(module).append('/').append(method);
        try {
            if (params != null && !params.isEmpty()) {
                char sep = '?';
                Iterator it = params.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry e = (Map.Entry) it.next();
                    Object v = e.getValue();
                    url.append(sep).append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8"));
                    url.append('=').append(v == null ? "" : URLEncoder.encode(String.valueOf(v), "UTF-8"));
                    sep = '&';
                }
            }
        } catch (Exception e) {
            return null;
        }
        return HttpUtils.get(url.toString());
    }
}
