/*
 * Hosts the navigation graph and creates the view model shared with its fragments. It also
 * forwards quick settings tile preference intents to another activity. Both the launch intent and
 * any new intent go through externalJump. Back presses are ignored while the optimization screen
 * is showing.
 */
package com.syteza.safecenter.ui

import android.content.Intent
import android.os.Bundle
import android.service.quicksettings.TileService
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.lenovo.safecenter.utils.MainConst
import com.lenovo.safecenter.utils.ReflectUtils
import com.zenderen.utils.ui.ActivityUtil
import com.syteza.safecenter.R

class PhoneMainActivity : AppCompatActivity() {
    private lateinit var navController: NavController

    private lateinit var viewModel: PhoneMainViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_main)

        val navHostFragment =
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = navHostFragment.navController


        // Scoped to this activity, so fragments that ask the activity's provider get this same
        // instance.
        viewModel = Factory(applicationContext).let {
            ViewModelProvider(this, it).get(PhoneMainViewModel::class.java)
        }

        runOnUiThread {
            externalJump(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        ActivityUtil.refreshWidgetData(applicationContext)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that the getIntent call below sees the newest one, not the
        // launch intent.
        setIntent(intent)
        runOnUiThread {
            externalJump(getIntent())
        }
    }

    fun externalJump(intent: Intent?) {
        // Any other action, or a null intent, does nothing.
        if (intent?.action == TileService.ACTION_QS_TILE_PREFERENCES) {
            ReflectUtils.jumpActivity(
                this,
                MainConst.PACKAGE_NAME,
                MainConst.PRIVACY_SHIELD
            )
        }
    }

    override fun onBackPressed() {
        // Returning without calling super keeps the user on this screen.
        if (navController.currentDestination?.id == R.id.phoneMainOptimizationFragment) {
            return
        } else {
            super.onBackPressed()
        }
    }
}
