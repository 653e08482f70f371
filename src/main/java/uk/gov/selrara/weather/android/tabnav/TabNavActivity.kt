/*
 * Hosts the bottom-tab navigation. It applies a theme before the superclass creates the activity,
 * injects dependencies, inflates its layout and binds the bottom bar to the navigation controller.
 * Each destination change sets the title from a string resource plus the destination label and
 * reports the fragment class as a screen view. A fresh start, not a restore, raises the launch and
 * session counters, and pausing stops the session tracker.
 */
package uk.gov.selrara.weather.android.tabnav

import analytics.Analytics
import session.SessionTracker
import android.os.Bundle
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.Navigation
import com.google.android.material.bottomnavigation.BottomNavigationView
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import io.reactivex.disposables.CompositeDisposable
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.gdpr.CmpLaunchingActivity
import uk.gov.selrara.weather.android.notifications.PinpointUpdateWorker

class TabNavActivity : CmpLaunchingActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        // Set before super.onCreate so the theme applies to every view created afterwards.
        setTheme(2132083240)

        super.onCreate(savedInstanceState)

        SelraRaApplication.instance.component.inject(this)

        setContentView(2131558450)

        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottom_nav)

        val appBarConfiguration = AppBarConfiguration.Builder(
            R.id.navigation_dashboard,
            R.id.navigation_videos,
            R.id.navigation_settings,
            R.id.navigation_more)
            .build()

        val navController = Navigation.findNavController(this, R.id.nav_host_fragment)
        NavigationUI.setupWithNavController(bottomNavigationView, navController)

        navController.addOnDestinationChangedListener {
            controller: NavController, destination: NavDestination, arguments: Bundle? ->
                setTitle(
                    resources.getString(2132017665) + " " + destination.label
                )
                // Each destination reached here must be a fragment destination for this cast to
                // succeed.
                val className = (destination as FragmentNavigator.Destination).className
                Analytics.trackScreen(this, className)
            }

        // A rotated or restored activity receives a saved bundle, so the counters rise once per
        // fresh launch; for example, 4 launches become 5.
        if (savedInstanceState == null) {
            /*
             * This is not a rotation or a state restore. Increment the app launch counter and
             * the session counter.
             */
            val preferencesManager =
                SelraRaApplication.appComponent.preferencesManager
            preferencesManager.appLaunchCount = preferencesManager.appLaunchCount + 1
            preferencesManager.sessionCount = preferencesManager.sessionCount + 1
            preferencesManager.tabNavShown = true
        }

        // Runs on every creation, rotations included.
        PinpointUpdateWorker.schedule(this)
    }

    private val disposables = CompositeDisposable()

    override fun onDestroy() {
        super.onDestroy()
        disposables.clear()
    }

    override fun onPause() {
        super.onPause()
        SessionTracker.stop(this)
    }
}
