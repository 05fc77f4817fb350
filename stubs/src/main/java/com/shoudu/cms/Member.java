// Stand-in for the outside library com.shoudu.cms: CMS client, module "member".
package com.shoudu.cms;

import java.util.Map;

public class Member {

    /** One page of the user's favourites: token, offset. */
    public static String favoriate(Map params) {
        return Api.call("member", "favoriate", params);
    }

    /** Login: un, pwd. */
    public static String login(Map params) {
        return Api.call("member", "login", params);
    }

    /** Register: un, m, n, p1, p2. */
    public static String reg(Map params) {
        return Api.call("member", "reg", params);
    }

    /** Change password: pwd, pwd1, pwd2, token. */
    public static String change_pwd(Map params) {
        return Api.call("member", "change_pwd", params);
    }
}
