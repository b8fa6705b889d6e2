package com.sollavo.v2.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.sollavo.v2.fragments.PrefsFragment

/** The launcher screen: shows PrefsFragment and tells it, through its menu visibility, whether it is seen. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            // commitNow attaches the fragment synchronously, so findFragmentById finds it as soon
            // as onCreate returns.
            supportFragmentManager.beginTransaction().replace(android.R.id.content, PrefsFragment()).commitNow()
        }
    }

    override fun onResume() {
        super.onResume()
        supportFragmentManager.findFragmentById(android.R.id.content)?.setMenuVisibility(true)
    }

    override fun onPause() {
        supportFragmentManager.findFragmentById(android.R.id.content)?.setMenuVisibility(false)
        super.onPause()
    }
}
