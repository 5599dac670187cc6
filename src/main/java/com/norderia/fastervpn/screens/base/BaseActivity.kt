/*
 * Base screen that, on every resume, opens ReopenActivity if the global
 * App.IS_NEED_SHOW_INTERSTITIAL flag is set, then clears the flag so one setting launches it only
 * once.
 */
package com.norderia.fastervpn.screens.base

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.norderia.fastervpn.App
import com.norderia.fastervpn.screens.reopen.ReopenActivity

abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        if (App.IS_NEED_SHOW_INTERSTITIAL) {
            startActivity(Intent(this, ReopenActivity::class.java))
        }
        App.IS_NEED_SHOW_INTERSTITIAL = false

    }
}
