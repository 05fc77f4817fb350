/*
 * Looks up the saved ad slot for a position through a new AdDBManager on each call, with nothing
 * cached.
 */
package cn.privatix.jwydt.ad;

import android.content.Context;

import cn.privatix.jwydt.bean.AdBean;
import cn.privatix.jwydt.sqlite.AdDBManager;

public class AdUtils {

    /**
     * 返回该位置保存的广告位, 没有则为 null
     */
    public static AdBean ad_check(Context context, String position) {
        return new AdDBManager(context).get(position);
    }
}
