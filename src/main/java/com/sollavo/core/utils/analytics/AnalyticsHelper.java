/*
 * Maps each settings action to one named analytics event sent through AnalyticsService.send. The
 * value sent is the switch's new state, the version code, the page name, or null when the event
 * carries no value. handleFragment picks the event name from visibility, so showing and hiding one
 * page give a matching pair of events for that page.
 */
package com.sollavo.core.utils.analytics;

import standin.AnalyticsService;

public class AnalyticsHelper {
    public static void settingPlayOnLaunch(boolean enabled) {
        AnalyticsService.send("setting_play_on_launch", enabled);
    }

    public static void settingAllowConnection(boolean enabled) {
        AnalyticsService.send("setting_allow_connection", enabled);
    }

    public static void settingPlayOnHeadsetUnplugged(boolean enabled) {
        AnalyticsService.send("setting_play_on_headset_unplugged", enabled);
    }

    public static void settingAllowPush(boolean enabled) {
        AnalyticsService.send("setting_allow_push", enabled);
    }

    public static void settingSendReportClick() {
        AnalyticsService.send("setting_send_report_click", null);
    }

    public static void settingVersionClick(int versionCode) {
        AnalyticsService.send("setting_version_click", versionCode);
    }

    public static void settingClearSuggestions() {
        AnalyticsService.send("setting_clear_suggestions", null);
    }

    public static void handleFragment(String page, boolean visible) {
        AnalyticsService.send(visible ? "page_shown" : "page_hidden", page);
    }
}
