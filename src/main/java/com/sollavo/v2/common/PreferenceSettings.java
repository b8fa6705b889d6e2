/*
 * Keeps the settings screen's own values in the shared preferences: download over Wi-Fi only, play
 * on headset unplug, and the night mode. It also reads back the user JSON stored under
 * RegistrationManager.KEY_USER. The class holds no state of its own, so every call goes to
 * Utils.getPreferences(). isDarkMode combines the stored mode with the system's current night
 * setting.
 */
package com.sollavo.v2.common;

import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatDelegate;

import com.sollavo.core.clients.RegistrationManager;
import com.sollavo.core.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceSettings {
    private static final String KEY_DOWNLOAD_VIA_WIFI = "download_via_wifi";
    private static final String KEY_PLAY_ON_HEADSET_UNPLUGGED = "play_on_headset_unplugged";
    private static final String KEY_UI_MODE = "ui_mode";
    private static final PreferenceSettings instance = new PreferenceSettings();

    public static PreferenceSettings getInstance() {
        return instance;
    }

    public boolean getDownloadViaWifi() {
        return Utils.getPreferences().getBoolean(KEY_DOWNLOAD_VIA_WIFI, false);
    }

    public void setDownloadViaWifi(boolean viaWifi) {
        Utils.getPreferences().edit().putBoolean(KEY_DOWNLOAD_VIA_WIFI, viaWifi).apply();
    }

    public boolean shouldPlayOnHeadsetUnplugged() {
        return Utils.getPreferences().getBoolean(KEY_PLAY_ON_HEADSET_UNPLUGGED, false);
    }

    /**
     * Despite its name, this stores the play-on-unplug flag that shouldPlayOnHeadsetUnplugged
     * reads.
     */
    public void setHeadsetPlugged(boolean playOnUnplugged) {
        Utils.getPreferences().edit().putBoolean(KEY_PLAY_ON_HEADSET_UNPLUGGED, playOnUnplugged).apply();
    }

    public int getUiMode() {
        // With nothing stored, the app follows the system's dark setting.
        return Utils.getPreferences().getInt(KEY_UI_MODE, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    public void setUiMode(int uiMode) {
        Utils.getPreferences().edit().putInt(KEY_UI_MODE, uiMode).apply();
    }

    public boolean isDarkMode() {
        int uiMode = getUiMode();
        // The mask keeps only the night bits of the configuration's uiMode and drops the UI type
        // bits.
        int systemNight = Utils.getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // && binds tighter than ||, so this means forced dark, or following the system while the
        // system is dark; any other stored mode gives false.
        return uiMode == AppCompatDelegate.MODE_NIGHT_YES
                || uiMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM && systemNight == Configuration.UI_MODE_NIGHT_YES;
    }

    public JSONObject getUser() {
        try {
            String user = Utils.getPreferences().getString(RegistrationManager.KEY_USER, null);
            // No stored user, or text that is not valid JSON, gives null.
            return user == null ? null : new JSONObject(user);
        } catch (JSONException e) {
            return null;
        }
    }
}
