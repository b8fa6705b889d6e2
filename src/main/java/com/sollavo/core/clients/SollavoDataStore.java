/*
 * Reads the client configuration, a JSON object in the app's assets, into a ClientModel cached on
 * the singleton. getClientModel reads the file on first use or when asked, and getClientFeatures
 * goes through it with readAgain false, so both share one cached model. ClientModel and
 * ClientFeatures wrap the same JSONObject and answer every question with JSONObject's opt getters
 * at call time. A string key that is absent comes back as an empty string, not null.
 */
package com.sollavo.core.clients;

import com.sollavo.core.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The client's configuration as its server delivers it, shipped in the app's assets. A missing file
 * gives no model and no features; a missing flag means off.
 */
public class SollavoDataStore {
    private static final String CONFIG_FILE = "client.json";
    private static final SollavoDataStore instance = new SollavoDataStore();
    /**
     * Null until a read succeeds. A failed read leaves it null, so the next getClientModel(false)
     * tries the file again.
     */
    private ClientModel clientModel;

    public static SollavoDataStore getInstance() {
        return instance;
    }

    /**
     * @param readAgain reads the configuration file again; false gives the model already read.
     */
    public synchronized ClientModel getClientModel(boolean readAgain) {
        if (readAgain || clientModel == null) {
            clientModel = read();
        }
        return clientModel;
    }

    public ClientFeatures getClientFeatures() {
        ClientModel model = getClientModel(false);
        // A null result means the file could not be opened or parsed, so callers must check it
        // before asking for a feature.
        return model == null ? null : model.features;
    }

    private static ClientModel read() {
        try (InputStream in = Utils.getContext().getAssets().open(CONFIG_FILE)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token for the JSON parser.
            return new ClientModel(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public static class ClientModel {
        private final JSONObject config;
        private final ClientFeatures features;

        ClientModel(JSONObject config) {
            this.config = config;
            features = new ClientFeatures(config);
        }

        public String getClientId() {
            return config.optString("client_id");
        }
    }

    public static class ClientFeatures {
        private final JSONObject config;

        ClientFeatures(JSONObject config) {
            this.config = config;
        }

        public boolean isPersonalizedMode() {
            return config.optBoolean("personalized_mode");
        }

        /**
         * Unlike the other flags, here the caller chooses the answer for a missing key. For
         * example, isDownloadsEnabled(true) on a config without "downloads" gives true.
         */
        public boolean isDownloadsEnabled(boolean whenMissing) {
            return config.optBoolean("downloads", whenMissing);
        }

        public boolean isPushEnabled() {
            return config.optBoolean("push");
        }

        public boolean isSendLogEnabled() {
            return config.optBoolean("send_log");
        }

        public String getPushRegId() {
            return config.optString("push_reg_id");
        }

        public String getPushSenderId() {
            return config.optString("push_sender_id");
        }
    }
}
