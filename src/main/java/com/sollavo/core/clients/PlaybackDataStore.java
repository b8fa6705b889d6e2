/*
 * Keeps two playback switches as booleans in the shared "settings" preferences that Utils hands
 * out: auto play on launch and automatic reconnect over cellular. Nothing is cached, so each
 * getter reads the preferences afresh and each setter writes with apply(). Both switches read
 * false until something is stored, and Utils.init must have run before any call.
 */
package com.sollavo.core.clients;

import com.sollavo.core.utils.Utils;

public class PlaybackDataStore {
    private static final String KEY_AUTO_PLAY = "auto_play";
    private static final String KEY_RECONNECT = "reconnect_over_cellular";
    private static final PlaybackDataStore instance = new PlaybackDataStore();

    public static PlaybackDataStore getInstance() {
        return instance;
    }

    public boolean shouldAutoPlay() {
        return Utils.getPreferences().getBoolean(KEY_AUTO_PLAY, false);
    }

    public void setShouldAutoPlay(boolean autoPlay) {
        Utils.getPreferences().edit().putBoolean(KEY_AUTO_PLAY, autoPlay).apply();
    }

    public boolean shouldAutoReconnectOverCellular() {
        return Utils.getPreferences().getBoolean(KEY_RECONNECT, false);
    }

    public void setShouldAutoReconnectOverCellular(boolean reconnect) {
        Utils.getPreferences().edit().putBoolean(KEY_RECONNECT, reconnect).apply();
    }
}
