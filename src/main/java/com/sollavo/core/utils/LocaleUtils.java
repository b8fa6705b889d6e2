/*
 * Turns text into what the user sees. Key-style text is looked up by name among the app's string
 * resources, and other text passes through. The resource-id overloads fetch the string first and
 * then send it through the same lookup, so a resource may itself hold a key.
 */
package com.sollavo.core.utils;

import android.content.Context;

public class LocaleUtils {
    private static final String KEY_PREFIX = "::";
    private static final LocaleUtils instance = new LocaleUtils();

    public static LocaleUtils getInstance() {
        return instance;
    }

    /**
     * A "::name" key gives the app's string resource of that name; any other text comes back as it is.
     */
    public String getString(CharSequence text) {
        if (text == null) {
            return null;
        }
        String value = text.toString();
        if (value.startsWith(KEY_PREFIX)) {
            Context context = Utils.getContext();
            int id = context.getResources().getIdentifier(value.substring(KEY_PREFIX.length()), "string", context.getPackageName());
            // getIdentifier gives 0 when no string of that name exists, so an unknown key comes
            // back unchanged, prefix included.
            if (id != 0) {
                return context.getString(id);
            }
        }
        return value;
    }

    public String getString(int resId) {
        return getString(Utils.getContext(), resId);
    }

    public String getString(Context context, int resId) {
        return getString(context.getString(resId));
    }
}
