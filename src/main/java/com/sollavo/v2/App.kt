/*
 * Initialises Utils first, because reading the stored night mode needs its preferences. It then
 * applies that mode to the whole app.
 */
package com.sollavo.v2

import android.app.Application
import androidx.appcompat.app.AppCompatDelegate
import com.sollavo.core.utils.Utils
import com.sollavo.v2.common.PreferenceSettings

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        Utils.init(this)
        AppCompatDelegate.setDefaultNightMode(PreferenceSettings.getInstance().uiMode)
    }
}
