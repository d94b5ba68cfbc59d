package com.obdavo.littledot.util;

import android.os.Build;

public class Utils {

    /**
     * True from Android 4.0 (API 14) on.
     */
    public static boolean hasICS() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

}
