// Stand-in for the outside library com.shoudu.utils: screen size helper.
package com.shoudu.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class BaseTools {

    /**
     * Screen width in px.
     */
    public static int getWindowsWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
