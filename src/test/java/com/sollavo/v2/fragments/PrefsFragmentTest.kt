/*
 * Drives the settings screen under Robolectric. Each test launches MainActivity, takes the
 * PrefsFragment it shows, and checks the entries, the values they write to the shared preferences
 * and the events they send. Values a test needs are stored before start(), so the screen is built
 * from them. AnalyticsService.events and PushService.registrations are static collections. The
 * tests therefore look only at the newest events, or compare against a size taken first, so older
 * entries do not matter.
 */
package com.sollavo.v2.fragments

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.bralevio.v2.rc.R
import com.sollavo.core.clients.PlaybackDataStore
import com.sollavo.core.clients.RegistrationManager
import com.sollavo.core.utils.LocaleUtils
import com.sollavo.core.utils.Utils
import com.sollavo.v2.activities.MainActivity
import com.sollavo.v2.activities.ReportProblemActivity
import com.sollavo.v2.common.PreferenceSettings
import com.sollavo.v2.utils.RecentQueriesProvider
import org.junit.Assert.*
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import standin.AnalyticsService
import standin.PushService
import java.util.Calendar

/**
 * The h1000dp qualifier gives a 1000dp-tall screen. RecyclerView creates only the rows that fit,
 * and the theme test reads a row's view directly.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1000dp")
class PrefsFragmentTest {
    /**
     * Set by start(), because several helpers need the activity: its package manager, its started
     * intents and its system services.
     */
    private lateinit var activity: MainActivity
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    // AppCompat keeps every live activity to apply a night mode to: each test ends its own.
    @After
    fun destroyActivities() = controllers.forEach { it.pause().stop().destroy() }

    /**
     * Adds each controller to the list before setup, so every launched activity, including the
     * report screen, is ended after the test.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent? = null) =
            Robolectric.buildActivity(type, intent).also { controllers += it }.setup().get()

    /**
     * setup() takes the activity through create, start and resume. MainActivity's commitNow has
     * then already attached the fragment, so it can be read from the content container at once. A
     * second start() launches a new MainActivity that reads the current preferences afresh.
     */
    private fun start(): PrefsFragment {
        activity = launch(MainActivity::class.java)
        return activity.supportFragmentManager.findFragmentById(android.R.id.content) as PrefsFragment
    }

    /**
     * Gives null when the fragment has no entry with that key, which is how the tests check that
     * an entry was removed.
     */
    private fun PrefsFragment.pref(key: String) = findPreference<Preference>(key)

    /**
     * Runs every task queued on the main looper, such as a fragment transaction or dialog posted
     * by a click.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Registers an activity in another package for this intent so the package manager can resolve
     * it; until then no app can take the intent.
     */
    private fun canOpen(intent: Intent) = shadowOf(activity.packageManager).addResolveInfoForIntent(intent,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "other"; name = "Other" } })

    /**
     * Pops the next intent the activity started, or null when there is none.
     */
    private fun nextStarted() = shadowOf(activity).nextStartedActivity

    @Test
    fun opensWithEveryAllowedEntryLocalised() {
        // Titles are compared in screen order, so adding, removing or moving an entry changes this
        // list; no sign-in entry appears because nothing is registered.
        val screen = start().preferenceScreen
        assertEquals(listOf("Auto play on launch", "Reconnect over cellular", "Play on headset unplugged", "Push notifications",
                "Download over Wi-Fi only", "Theme", "Battery optimisation", "Send report", "User ID: rc-9759522795", "Version 5.6.4"),
                List(screen.preferenceCount) { screen.getPreference(it).title.toString() })
        // Opening the screen must leave the page_shown event for the settings page as the newest
        // event.
        assertEquals("page_shown=settings-page", AnalyticsService.events.last())
    }

    @Test
    fun noConnectionRemovesTheEntriesThatNeedIt() {
        // With no active network, ConnectionListener.checkConnection gives false; this is set
        // before start() so the screen is built offline.
        shadowOf(Utils.getContext().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val fragment = start()
        // Each of these four entries must be gone from the screen, not just disabled, so pref()
        // gives null for all of them.
        listOf("pref_reconnect", "pref_notification", "pref_wifi_downloading", "pref_report").forEach { assertNull(fragment.pref(it)) }
    }

    @Test
    fun plainSwitchesShowAndStoreTheirValue() {
        // Stores true for each switch first, so the screen opens with them checked and each click
        // turns one off.
        PlaybackDataStore.getInstance().setShouldAutoPlay(true)
        PlaybackDataStore.getInstance().setShouldAutoReconnectOverCellular(true)
        PreferenceSettings.getInstance().setHeadsetPlugged(true)
        PreferenceSettings.getInstance().downloadViaWifi = true
        val fragment = start()
        listOf("pref_auto_play", "pref_reconnect", "pref_headset", "pref_wifi_downloading").forEach {
            val switch = fragment.pref(it) as SwitchPreferenceCompat
            assertTrue(switch.isChecked)
            switch.performClick()
        }
        assertFalse(PlaybackDataStore.getInstance().shouldAutoPlay())
        assertFalse(PlaybackDataStore.getInstance().shouldAutoReconnectOverCellular())
        assertFalse(PreferenceSettings.getInstance().shouldPlayOnHeadsetUnplugged())
        assertFalse(PreferenceSettings.getInstance().downloadViaWifi)
        // Four switches are clicked but three events are expected. Since the Wi-Fi download switch
        // is clicked last, this shows it sends no event, and the others report in click order.
        assertEquals(listOf("setting_play_on_launch=false", "setting_allow_connection=false", "setting_play_on_headset_unplugged=false"),
                AnalyticsService.events.takeLast(3))
    }

    @Test
    fun pushSwitchRegistersOnlyOnARealChange() {
        val fragment = start()
        val push = fragment.pref("pref_notification") as SwitchPreferenceCompat
        // Takes the size before the clicks, so the checks measure only the registrations this test
        // makes.
        val registered = PushService.registrations.size
        push.performClick()
        assertEquals(registered + 1, PushService.registrations.size)
        // The recorded value is the two push ids joined by a slash, as PushService.register stores
        // them.
        assertTrue(PushService.registrations.containsValue("rc-app/506004"))
        // Calling the change handler directly with the value the switch already holds must not
        // register a second time.
        fragment.onPreferenceChange(push, true)
        assertEquals(registered + 1, PushService.registrations.size)
        assertEquals("setting_allow_push=true", AnalyticsService.events.last())
        // Turning the switch off unregisters the token, which brings the count back, and a fresh
        // screen shows push as off.
        push.performClick()
        assertEquals(registered, PushService.registrations.size)
        assertFalse((start().pref("pref_notification") as SwitchPreferenceCompat).isChecked)
    }

    @Test
    fun sendReportOpensTheReportScreenWhichRefusesAnEmptyText() {
        // Robolectric only records started intents, so the recorded intent is used to launch the
        // report screen for real.
        start().pref("pref_report")!!.performClick()
        val opened = nextStarted()
        assertEquals(ReportProblemActivity::class.java.name, opened.component!!.className)
        val report = launch(ReportProblemActivity::class.java, opened)
        val problem = report.requireViewById<EditText>(R.id.report_text)
        val send = report.requireViewById<Button>(R.id.report_send)
        // A click with empty text must set the field's error and start nothing.
        send.performClick()
        assertEquals("Please describe the problem", problem.error)
        assertNull(shadowOf(report).nextStartedActivity)
        problem.setText("No sound")
        send.performClick()
        // The chooser carries the send intent as EXTRA_INTENT, so the text is read from that inner
        // intent.
        val sent = shadowOf(report).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("No sound\n\nVersion 5.6.4", sent.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun versionEntryOpensTheSiteOnlyWhenSomethingCan() {
        val version = start().pref("pref_version")!!
        // The summary holds the current year, so the expected text is built from the clock rather
        // than fixed.
        assertEquals("© ${Calendar.getInstance()[Calendar.YEAR]}. All rights reserved.", version.summary)
        // With no app able to open the site, the click starts nothing and logs a message beginning
        // with ERROR under Logger's tag.
        version.performClick()
        assertNull(nextStarted())
        assertTrue(ShadowLog.getLogsForTag("Sollavo").any { it.msg.startsWith("ERROR") })
        // Once an app resolves the view intent, the same click starts a chooser.
        canOpen(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor-site.example/")))
        version.performClick()
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().action)
    }

    @Test
    fun themeChoiceIsStoredShownAndApplied() {
        val fragment = start()
        // The list has two item decorations before any theme is chosen; the dark screen at the end
        // has none.
        assertEquals(2, fragment.listView.itemDecorationCount)
        // The click opens the theme sheet as a child fragment with the tag "menuBottomDialog";
        // idle lets the posted transaction run.
        fragment.pref("pref_dark_mode")!!.performClick()
        idle()
        val sheet = fragment.childFragmentManager.findFragmentByTag("menuBottomDialog") as MenuFragmentDialog
        val list = sheet.requireView() as ListView
        // With no stored mode the mode is follow-system, and the sheet marks the third item,
        // position 2, as checked.
        assertEquals(2, list.checkedItemPosition)
        // Picking position 1 selects dark, which is both stored and applied as the app-wide
        // default night mode.
        list.performItemClick(null, 1, 0)
        idle()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, PreferenceSettings.getInstance().uiMode)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // A fresh screen reads the stored mode, shows "Dark" in the theme row's value text and has
        // no dividers.
        val dark = start()
        idle()
        assertEquals("Dark", dark.requireView().requireViewById<TextView>(R.id.value_text).text)
        assertEquals(0, dark.listView.itemDecorationCount)
    }

    @Test
    fun registeredUserSignsOut() {
        // Stores a provider and a user JSON before start(), so the screen opens with the sign-out
        // entry.
        Utils.getPreferences().edit().putString(RegistrationManager.KEY_PROVIDER, "google")
                .putString(RegistrationManager.KEY_USER, """{"first_name":"Ann","last_name":"Lee"}""").commit()
        val fragment = start()
        val signOut = fragment.pref("pref_login")!!
        // The title joins first and last name from the stored JSON.
        assertEquals("Sign out (Ann Lee)", signOut.title)
        assertNotNull(signOut.icon)
        // Signing out clears the registration and removes the entry from the screen that is
        // already open.
        signOut.performClick()
        assertFalse(RegistrationManager.getInstance(activity).isRegistered)
        assertNull(fragment.pref("pref_login"))
    }

    @Test
    fun batteryEntryOpensSettingsUnlessExempt() {
        val battery = start().pref("pref_ignore_battery")!!
        // The battery settings screen must be resolvable before the click can open it.
        canOpen(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
        battery.performClick()
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, nextStarted().action)
        // Once the app is exempt, the same click starts nothing and shows a snackbar instead; idle
        // lets the snackbar appear.
        shadowOf(activity.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(activity.packageName, true)
        battery.performClick()
        idle()
        assertNull(nextStarted())
        assertEquals("Battery optimisation is already off for this app",
                activity.requireViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
    }

    @Test
    fun clearingRecentQueriesEmptiesTheProvider() {
        val fragment = start()
        val queries = Uri.parse("content://${RecentQueriesProvider.AUTHORITY}/suggestions")
        // Puts one row into the recent queries provider so that clearing has something to remove.
        activity.contentResolver.insert(queries, ContentValues().apply { put("display1", "jazz"); put("query", "jazz"); put("date", 1L) })
        // No entry with this key is among the screen's titles, so a bare Preference carrying the
        // key is passed to the click handler directly.
        fragment.onPreferenceClick(Preference(activity).apply { key = "pref_clear_queries" })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        activity.contentResolver.query(queries, null, null, null, null)!!.use { assertEquals(0, it.count) }
    }

    @Test
    fun localeUtilsResolvesKeysAndKeepsPlainText() {
        assertEquals("Sign out", LocaleUtils.getInstance().getString("::account_sign_out"))
        assertEquals("plain", LocaleUtils.getInstance().getString("plain"))
    }
}
