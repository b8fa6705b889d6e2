package com.sollavo.core.utils.car;

import android.os.Build;

public class CarHelper {
    /**
     * The car feature's background service needs the battery-optimisation exemption, which exists from API 23.
     */
    public static boolean isFeatureAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
