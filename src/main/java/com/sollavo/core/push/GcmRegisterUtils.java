package com.sollavo.core.push;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import com.sollavo.core.utils.Utils;

import standin.PushService;

public class GcmRegisterUtils {
    private static final String KEY_ENABLED = "push_enabled";
    private static final String KEY_TOKEN = "push_token";
    private final SharedPreferences preferences = Utils.getPreferences();

    public GcmRegisterUtils(AppCompatActivity activity) {
    }

    public boolean isPushEnabled() {
        return preferences.getBoolean(KEY_ENABLED, false);
    }

    public void setPushEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    /**
     * Registers with the push service while push is enabled and keeps the token it issues;
     * unregisters and drops the token when push is disabled.
     */
    public void checkGcm(String regId, String senderId) {
        // Each enabled call registers again and overwrites the stored token with the new one.
        if (isPushEnabled()) {
            preferences.edit().putString(KEY_TOKEN, PushService.register(regId, senderId)).apply();
        } else {
            // The token is read before the removal below, or there would be nothing to unregister;
            // it is null if none was kept.
            PushService.unregister(preferences.getString(KEY_TOKEN, null));
            preferences.edit().remove(KEY_TOKEN).apply();
        }
    }
}
