/*
 * Holds the application context in a static field and serves the context, the private "settings"
 * preferences file and the app's version name from it. Every preference-backed singleton depends
 * on init having run. Before that, context is null and getPreferences throws a
 * NullPointerException.
 */
package com.sollavo.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class Utils {
    private static Context context;

    /**
     * Called by the Application before anything else; the singletons read their state through it.
     */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static SharedPreferences getPreferences() {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
