/*
 * Builds the app's settings screen from an XML preference resource, localises each entry's text,
 * and removes entries whose feature flags, connection state or sign-in state rule them out.
 * onCreatePreferences runs a fixed series of setup steps. Each step looks up one entry by key,
 * seeds its value from a settings store, and registers this fragment as its click or change
 * listener. Switch changes come back through onPreferenceChange, which writes to the matching
 * store and logs an analytics event. Taps go through onPreferenceClick to dialogs, activities or
 * system settings, and onResume refreshes the sign-in entry from the registration state.
 */
package com.sollavo.v2.fragments

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.SearchRecentSuggestionsProvider
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.SearchRecentSuggestions
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO
import androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES
import androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.content.ContextCompat.getSystemService
import androidx.core.graphics.drawable.DrawableCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.sollavo.core.clients.SollavoDataStore
import com.sollavo.core.clients.PlaybackDataStore
import com.sollavo.core.clients.RegistrationManager
import com.sollavo.core.push.GcmRegisterUtils
import com.sollavo.core.utils.ConnectionListener
import com.sollavo.core.utils.LocaleUtils
import com.sollavo.core.utils.Logger
import com.sollavo.core.utils.Utils
import com.sollavo.core.utils.analytics.AnalyticsHelper
import com.sollavo.core.utils.car.CarHelper
import com.sollavo.v2.activities.ReportProblemActivity
import com.sollavo.v2.common.PreferenceSettings
import com.sollavo.v2.utils.RecentQueriesProvider
import com.sollavo.v2.view.preference.TextPreference
import com.bralevio.rc.games.extension.localise
import com.bralevio.v2.rc.BuildConfig
import com.bralevio.v2.rc.R
import java.util.Calendar

/**
 * One instance serves as the click and change listener for every entry, so both callbacks dispatch
 * on the preference key.
 */
class PrefsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    /**
     * Last push choice, read from GcmRegisterUtils at setup and then overwritten by each toggle of
     * the notification switch.
     */
    private var mPushEnabled = false
    private var isRegistered = false
    /**
     * Kept even after the entry is removed from the screen, because refreshSignInOutText reads it
     * on every resume.
     */
    private var mSignIn: Preference? = null
    /**
     * Created only when the notification entry is shown and the push feature is on; otherwise it
     * stays null and toggles never re-register.
     */
    private var mGcmUtils: GcmRegisterUtils? = null
    private var mUserIdPref: Preference? = null
    private var mAboutUsPref: Preference? = null
    private var mClearQueries: Preference? = null
    /**
     * Snapshot taken once in onCreatePreferences and never refreshed, so entries removed for lack
     * of a connection stay gone until the screen is rebuilt.
     */
    private var connectionExists = false

    /**
     * Keys must match the keys in the prefs XML; setup steps that use !! throw if a key is absent.
     */
    companion object {
        private const val TAG = "PrefsFragment"
        private const val KEY_VERSION = "pref_version"
        private const val KEY_REPORT = "pref_report"
        private const val KEY_BATTERY_IGNORE = "pref_ignore_battery"
        private const val KEY_NOTIFICATION = "pref_notification"
        private const val KEY_USER_ID = "pref_user_id"
        private const val KEY_RECONNECT = "pref_reconnect"
        private const val KEY_HEADSET = "pref_headset"
        private const val KEY_AUTO_PLAY = "pref_auto_play"
        private const val KEY_LOGIN = "pref_login"
        private const val KEY_DARK_MODE = "pref_dark_mode"
        private const val KEY_DOWNLOAD = "pref_wifi_downloading"
        private const val KEY_CLEAR_QUERIES = "pref_clear_queries"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The connection check must run before the setup calls, since setupAutoReconnect, setupPush,
     * setupSendReport and setupDownloading all read connectionExists.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.prefs)
        connectionExists = ConnectionListener.getInstance().checkConnection()
        setupLogin()
        setupBatteryIgnore()
        setupVersion()
        setupAutoPlay()
        setupDarkMode()
        setupHeadset()
        setupAutoReconnect()
        setupPush()
        setupSendReport()
        setupUserId()
        setupDownloading()
        setupClearQueries()
    }

    /**
     * Shown only when a feature set exists, personalised mode is on and the user is registered;
     * mSignIn is stored first, so it is non-null whenever the key exists.
     */
    private fun setupLogin() {
        val pref = findPreference<Preference>(KEY_LOGIN)
        mSignIn = pref
        pref?.let {
            it.isIconSpaceReserved = false
            it.title = LocaleUtils.getInstance().getString(it.title)
            it.onPreferenceClickListener = this
            val clientFeatures = SollavoDataStore.getInstance().clientFeatures
            if (clientFeatures == null || !clientFeatures.isPersonalizedMode
                    || !RegistrationManager.getInstance(activity).isRegistered) {
                preferenceScreen.removePreference(it)
            }
        }
    }

    private fun setupClearQueries() {
        mClearQueries = findPreference(KEY_CLEAR_QUERIES)
        mClearQueries!!.isIconSpaceReserved = false
        // The entry is configured but always taken off the screen
        mClearQueries!!.run {
            title = LocaleUtils.getInstance().getString(title)
            onPreferenceClickListener = this@PrefsFragment
            preferenceScreen.removePreference(this)
        }
    }

    /**
     * Shown only when the client features exist, downloads are enabled and a connection existed at
     * creation; its checked state mirrors PreferenceSettings.downloadViaWifi.
     */
    private fun setupDownloading() {
        val pref: SwitchPreferenceCompat? = findPreference(KEY_DOWNLOAD)
        pref!!.let {
            it.isIconSpaceReserved = false
            it.isChecked = PreferenceSettings.getInstance().downloadViaWifi
            it.onPreferenceChangeListener = this
            it.title = LocaleUtils.getInstance().getString(it.title)
            val dataStore = SollavoDataStore.getInstance()
            if (dataStore.clientFeatures == null || !dataStore.clientFeatures.isDownloadsEnabled(false) || !connectionExists) {
                preferenceScreen.removePreference(pref)
            }
        }
    }

    /**
     * In light mode a PrefDivider decoration is added here; in dark mode onCreateView strips every
     * divider instead.
     */
    override fun onCreateRecyclerView(inflater: LayoutInflater, parent: ViewGroup, savedInstanceState: Bundle?): RecyclerView {
        val view = super.onCreateRecyclerView(inflater, parent, savedInstanceState)
        if (!PreferenceSettings.getInstance().isDarkMode) {
            view.addItemDecoration(PrefDivider(context))
        }
        return view
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // super.onCreateView builds the list through onCreateRecyclerView, so decorations added
        // there already exist at this point.
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        if (PreferenceSettings.getInstance().isDarkMode) {
            setDivider(null)
            setDividerHeight(0)
            // Always removes index 0 until none remain, because each removal shifts the later
            // decorations down.
            while (listView.itemDecorationCount > 0) {
                listView.removeItemDecorationAt(0)
            }
        }
        return rootView
    }


    /**
     * The switch is seeded from PlaybackDataStore, and onPreferenceChange writes back to the same
     * store, so that store decides the shown state on every rebuild.
     */
    private fun setupAutoPlay() {
        val pref = findPreference<SwitchPreferenceCompat>(KEY_AUTO_PLAY)!!
        pref.isIconSpaceReserved = false
        pref.isChecked = PlaybackDataStore.getInstance().shouldAutoPlay()
        pref.onPreferenceChangeListener = this
        pref.title = LocaleUtils.getInstance().getString(pref.title)
        pref.summary = LocaleUtils.getInstance().getString(pref.summary)
    }

    private fun setupAutoReconnect() {
        val pref = findPreference<SwitchPreferenceCompat>(KEY_RECONNECT)!!
        pref.isIconSpaceReserved = false
        pref.isChecked = PlaybackDataStore.getInstance().shouldAutoReconnectOverCellular()
        pref.onPreferenceChangeListener = this
        pref.title = LocaleUtils.getInstance().getString(pref.title)
        pref.summary = LocaleUtils.getInstance().getString(pref.summary)
        // Hidden without a connection at creation, which takes the cellular reconnect option away
        // in that case.
        if (!connectionExists) {
            preferenceScreen.removePreference(pref)
        }
    }

    private fun setupHeadset() {
        val pref = findPreference<SwitchPreferenceCompat>(KEY_HEADSET)!!
        pref.isIconSpaceReserved = false
        pref.isChecked = PreferenceSettings.getInstance().shouldPlayOnHeadsetUnplugged()
        pref.onPreferenceChangeListener = this
        pref.title = LocaleUtils.getInstance().getString(pref.title)
        pref.summary = LocaleUtils.getInstance().getString(pref.summary)
    }

    private fun setupPush() {
        // A missing feature set counts as "off", so the notification entry is removed. Any other
        // exception here is caught and printed.
        try {
            val clientFeatures = SollavoDataStore.getInstance().clientFeatures
            val pushFeatureEnabled = clientFeatures?.isPushEnabled == true
            val pref = findPreference<SwitchPreferenceCompat>(KEY_NOTIFICATION)
            pref?.let {
                if (!connectionExists) {
                    preferenceScreen.removePreference(it)
                } else {
                    it.title = LocaleUtils.getInstance().getString(it.title)
                    it.isIconSpaceReserved = false
                    if (!pushFeatureEnabled) {
                        preferenceScreen.removePreference(it)
                        // Returns from setupPush itself, not just the lambda, so mGcmUtils stays
                        // null and no change listener is attached.
                        return
                    }
                    // A failing cast or a null activity throws here, which the catch below
                    // swallows, leaving the entry visible without a listener.
                    mGcmUtils = GcmRegisterUtils(activity as AppCompatActivity)
                    mPushEnabled = mGcmUtils!!.isPushEnabled
                    it.isChecked = mPushEnabled
                    it.onPreferenceChangeListener = this
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupBatteryIgnore() {
        val batteryPref = findPreference<Preference>(KEY_BATTERY_IGNORE)
        batteryPref?.let {
            // The entry appears only when CarHelper reports the feature; title and summary are
            // localised only when non-null.
            if (CarHelper.isFeatureAvailable()) {
                it.isIconSpaceReserved = false
                it.title?.let { title -> it.title = title.localise(LocaleUtils.getInstance()) }
                it.summary?.let { summary -> it.summary = summary.localise(LocaleUtils.getInstance()) }
                it.onPreferenceClickListener = this
            } else {
                preferenceScreen.removePreference(batteryPref)
            }
        }
    }

    private fun setupUserId() {
        mUserIdPref = findPreference(KEY_USER_ID)
        if (mUserIdPref != null) {
            mUserIdPref!!.isIconSpaceReserved = false
            // The title fills the client id into the user_id format string; a null model or an
            // empty id removes the entry instead.
            val clientModel = SollavoDataStore.getInstance().getClientModel(false)
            if (clientModel != null && !TextUtils.isEmpty(clientModel.clientId)) {
                mUserIdPref!!.title = String.format(LocaleUtils.getInstance().getString(context, R.string.user_id), clientModel.clientId)
            } else {
                preferenceScreen.removePreference(mUserIdPref!!)
            }
        }
    }

    private fun setupSendReport() {
        // A null feature set makes the chained call throw NullPointerException, which counts as
        // disabled; the entry then needs both the flag and a connection.
        val isFeatureEnabled: Boolean = try {
            CarHelper.isFeatureAvailable() && SollavoDataStore.getInstance()
                    .clientFeatures.isSendLogEnabled
        } catch (e: NullPointerException) {
            false
        }
        val pref = findPreference<Preference>(KEY_REPORT)!!
        pref.isIconSpaceReserved = false
        pref.title = LocaleUtils.getInstance().getString(pref.title)
        if (isFeatureEnabled && connectionExists) {
            pref.onPreferenceClickListener = this
        } else {
            preferenceScreen.removePreference(pref)
        }
    }

    @SuppressLint("StringFormatInvalid")
    private fun setupVersion() {
        val pref = findPreference<Preference>(KEY_VERSION)!!
        pref.isIconSpaceReserved = false
        pref.title = String.format(LocaleUtils.getInstance().getString(context, R.string.version),
                Utils.getVersionName())
        pref.onPreferenceClickListener = this
        pref.summary = String.format(LocaleUtils.getInstance().getString(R.string.copyright),
                Calendar.getInstance()[Calendar.YEAR])
    }

    private fun setupDarkMode() {
        findPreference<TextPreference>(KEY_DARK_MODE)?.let {
            it.isIconSpaceReserved = false
            it.onPreferenceClickListener = this
            it.title = LocaleUtils.getInstance().getString(it.title)
            it.summary = LocaleUtils.getInstance().getString(it.summary)
            // The value text shows the label of the stored theme, so it matches the item that
            // generateMenu checks.
            it.setValueText(LocaleUtils.getInstance().getString(appThemeTitle()))
        }
    }

    /**
     * Any stored mode other than NO or YES, including follow-system, maps to the system label.
     */
    @StringRes
    private fun appThemeTitle() = when (PreferenceSettings.getInstance().uiMode) {
        MODE_NIGHT_NO -> R.string.app_theme_light
        MODE_NIGHT_YES -> R.string.app_theme_dark
        else -> R.string.app_theme_system
    }

    /**
     * Every handled key belongs to a switch, so newValue is cast to Boolean; returning true always
     * accepts the change.
     */
    override fun onPreferenceChange(p: Preference, newValue: Any): Boolean {
        when (p.key) {
            KEY_AUTO_PLAY -> {
                PlaybackDataStore.getInstance().setShouldAutoPlay(newValue as Boolean)
                AnalyticsHelper.settingPlayOnLaunch(newValue)
            }
            KEY_RECONNECT -> {
                PlaybackDataStore.getInstance().setShouldAutoReconnectOverCellular(newValue as Boolean)
                AnalyticsHelper.settingAllowConnection(newValue)
            }
            KEY_HEADSET -> {
                PreferenceSettings.getInstance().setHeadsetPlugged(newValue as Boolean)
                AnalyticsHelper.settingPlayOnHeadsetUnplugged(newValue)
            }
            // Re-registers only when the requested value differs from the current GCM state. For
            // example, GCM on and switch set off sets the flag false and calls checkGcm. With no
            // mGcmUtils the comparison uses false and no call is made, but mPushEnabled and
            // analytics still update.
            KEY_NOTIFICATION -> {
                val isPushEnabled = mGcmUtils?.isPushEnabled ?: false
                mPushEnabled = newValue as Boolean
                if (isPushEnabled != mPushEnabled) {
                    mGcmUtils?.let {
                        it.isPushEnabled = mPushEnabled
                        val clientFeatures = SollavoDataStore.getInstance().clientFeatures
                        it.checkGcm(clientFeatures.pushRegId, clientFeatures.pushSenderId)
                    }
                }
                AnalyticsHelper.settingAllowPush(mPushEnabled)
            }
            KEY_DOWNLOAD -> {
                PreferenceSettings.getInstance().downloadViaWifi = newValue as Boolean
            }
        }
        return true
    }

    /**
     * Returning true marks every click as handled, so the library does no default handling for it.
     */
    override fun onPreferenceClick(p: Preference): Boolean {
        when (p.key) {
            KEY_REPORT -> {
                onSendReport()
                AnalyticsHelper.settingSendReportClick()
            }
            KEY_VERSION -> {
                onVersionClick()
                AnalyticsHelper.settingVersionClick(BuildConfig.VERSION_CODE)
            }
            KEY_LOGIN -> onSignInClick()
            KEY_CLEAR_QUERIES -> {
                onClearQueriesClick()
                AnalyticsHelper.settingClearSuggestions()
            }
            KEY_DARK_MODE -> handleDarkModeClick()
            KEY_BATTERY_IGNORE -> handleIgnoreBatteryClick()
        }
        return true
    }

    /**
     * The listener applies the chosen mode and dismisses with state loss allowed, so dismissing
     * after the state is saved does not throw.
     */
    private fun handleDarkModeClick() {
        val dialog = MenuFragmentDialog()
        dialog.attachMenu(generateMenu(R.menu.theme_appearance_menu))
        dialog.attachListener {
            handleUiMode(it)
            dialog.dismissAllowingStateLoss()
        }
        dialog.show(childFragmentManager, "menuBottomDialog")
    }

    private fun handleIgnoreBatteryClick() {
        // isIgnoringBatteryOptimizations exists only from API 23, so on older devices the tap does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val powerManager = getSystemService(requireContext(), PowerManager::class.java)
            powerManager?.let { manager ->
                val intent = Intent()
                val isWhiteListed = manager.isIgnoringBatteryOptimizations(requireContext().packageName)
                // If the app is not exempt, the system battery-optimisation list opens, but only
                // when some activity resolves the intent; otherwise the tap is silent.
                if (!isWhiteListed) {
                    Logger.logD("$TAG: App is NOT in white list and system might kill the background service. Go to the settings and add it")
                    intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                    requireContext().packageManager?.let {
                        if (intent.resolveActivity(it) != null) {
                            startActivity(intent)
                        }
                    }
                } else {
                    Logger.logD("$TAG: App is in white list and system might not kill the background service. Let user know about this.")
                    // If the app is already exempt, a snackbar confirms it, and only when the
                    // fragment still has a view.
                    view?.run {
                        Snackbar.make(this,
                                "::ignore_battery_optimization_done".localise(LocaleUtils.getInstance()),
                                Snackbar.LENGTH_SHORT).show()
                    }

                }

            }

        }
    }

    /**
     * The PopupMenu is anchored to a throwaway View and never shown; it only supplies an
     * inflatable Menu for the bottom dialog.
     */
    private fun generateMenu(@MenuRes menuId: Int): Menu {
        val popupMenu = PopupMenu(requireContext(), View(requireContext()))
        val menu = popupMenu.menu
        popupMenu.menuInflater.inflate(menuId, menu)
        val checkItem: Int = when (PreferenceSettings.getInstance().uiMode) {
            MODE_NIGHT_NO -> R.id.theme_light
            MODE_NIGHT_YES -> R.id.theme_dark
            else -> R.id.theme_system
        }
        // The menu resource must contain all three theme ids, since findItem's result is used
        // without a null check.
        menu.findItem(checkItem).isChecked = true
        return menu
    }


    /**
     * Unknown item ids fall back to follow-system, just as appThemeTitle treats unknown modes.
     */
    private fun handleUiMode(item: MenuItem) {
        val pref = findPreference<TextPreference>(KEY_DARK_MODE)
        val newDarkMode = when (item.itemId) {
            R.id.theme_system -> MODE_NIGHT_FOLLOW_SYSTEM
            R.id.theme_dark -> MODE_NIGHT_YES
            R.id.theme_light -> MODE_NIGHT_NO
            else -> MODE_NIGHT_FOLLOW_SYSTEM
        }
        pref?.setValueText(LocaleUtils.getInstance().getString(item.title))
        // The mode is stored before setDefaultNightMode applies it app-wide. AppCompat may
        // recreate the activity, and this screen then reads uiMode again.
        PreferenceSettings.getInstance().uiMode = newDarkMode
        setDefaultNightMode(newDarkMode)
    }


    /**
     * Both buttons dismiss the dialog, but only the positive one clears the history.
     */
    private fun onClearQueriesClick() {
        AlertDialog.Builder(requireContext(), R.style.SimpleDialogTheme).apply {
            val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        // The authority and DATABASE_MODE_QUERIES must match the
                        // RecentQueriesProvider setup, or clearHistory targets the wrong store.
                        val suggestionsProvider = SearchRecentSuggestions(this@PrefsFragment.context,
                                RecentQueriesProvider.AUTHORITY,
                                SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES)
                        suggestionsProvider.clearHistory()
                    }
                }
                dialog.dismiss()
            }
            setMessage(LocaleUtils.getInstance().getString(R.string.clear_recent_queries_message))
                    .setTitle(LocaleUtils.getInstance().getString(R.string.clear_recent_queries_title))
                    .setPositiveButton(LocaleUtils.getInstance().getString(R.string.download_dialog_positive), dialogClickListener)
                    .setNegativeButton(LocaleUtils.getInstance().getString(R.string.dialog_negative_button), dialogClickListener)
                    .show()
        }

    }

    private fun onSendReport() {
        startActivity(Intent(context, ReportProblemActivity::class.java))
    }

    /**
     * Signing out forgets the registration and then removes the entry through
     * refreshSignInOutText(false). Signing in only opens the form, and the next onResume shows the
     * new state.
     */
    private fun onSignInClick() {
        val registrationManager = RegistrationManager.getInstance(activity)
        if (registrationManager.isRegistered) {
            registrationManager.forgetRegistration()
            refreshSignInOutText(false)
        } else {
            registrationManager.showRegistrationForm(null)
        }
    }

    private fun onVersionClick() {
        // Does nothing without a connection at creation; otherwise the site opens in a chooser if
        // an activity resolves it, and the failure is logged if not.
        if (connectionExists) {
            val pm = requireActivity().packageManager
            val siteIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor-site.example/"))

            if (siteIntent.resolveActivity(pm) == null) {
                Logger.logE("ERROR: This device cannot open Intent: no Activity found that can handle Intent.")
            } else {
                startActivity(Intent.createChooser(siteIntent, ""))
            }
        }
    }

    /**
     * Registration is re-read on each resume, so returning from the registration form updates the
     * sign-in entry.
     */
    override fun onResume() {
        super.onResume()
        isRegistered = RegistrationManager.getInstance(activity).isRegistered
        refreshSignInOutText(isRegistered)
    }

    private fun refreshSignInOutText(isRegistered: Boolean) {
        if (isRegistered) {
            // mSignIn!! throws if the login key is absent while the user is registered.
            var signInOutText = LocaleUtils.getInstance().getString(getString(R.string.account_sign_out))
            mSignIn!!.run {
                icon = null
                var hasProviderIcon = false
                // The first matching provider flag in this fixed order picks the icon. The email
                // icon is tinted with the accent colour instead of using a coloured asset.
                if (RegistrationManager.getInstance(activity).isRegisteredFromFacebook) {
                    hasProviderIcon = true
                    setIcon(R.drawable.activity_facebook)
                } else if (RegistrationManager.getInstance(activity).isRegisteredFromTwitter) {
                    hasProviderIcon = true
                    setIcon(R.drawable.activity_twitter)
                } else if (RegistrationManager.getInstance(activity).isRegisteredFromGoogle) {
                    hasProviderIcon = true
                    setIcon(R.drawable.activity_google_colored)
                } else if (RegistrationManager.getInstance(activity).isRegisteredFromEmail) {
                    hasProviderIcon = true
                    icon = changeImageColor(R.drawable.ic_email, R.color.accent)
                }
                // The name is appended only when a provider icon was set. For example, first_name
                // A and last_name B turn the sign-out text into "<sign-out text> (A B)".
                if (hasProviderIcon) {
                    signInOutText += if (PreferenceSettings.getInstance().user != null) {
                        " (${PreferenceSettings.getInstance().user.optString("first_name")} " +
                                "${PreferenceSettings.getInstance().user.optString("last_name")})"
                    } else {
                        "(Unknown User)"
                    }
                }
                title = signInOutText
            }
        } else {
            // When signed out, the entry is taken off the screen rather than given a sign-in
            // title.
            mSignIn?.run {
                preferenceScreen.removePreference(this)
            }
        }
    }

    /**
     * Reports each visibility change to analytics under the settings-page name.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        AnalyticsHelper.handleFragment("settings-page", menuVisible)
    }

    /**
     * Wrapping lets the tint apply through DrawableCompat on all API levels; the drawable resource
     * must resolve, or !! throws.
     */
    private fun changeImageColor(image: Int, @ColorRes colorID: Int): Drawable {
        val wrappedDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(requireContext(), image)!!)
        DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(requireContext(), colorID))
        return wrappedDrawable
    }
}
