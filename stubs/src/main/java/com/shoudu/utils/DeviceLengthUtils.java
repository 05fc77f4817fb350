// Stand-in for the outside library com.shoudu.utils: unit conversion.
package com.shoudu.utils;

import android.content.Context;

public class DeviceLengthUtils {

    /**
     * sp to px, using the scaled density.
     */
    public static int sp2px(Context context, float spValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }
}
