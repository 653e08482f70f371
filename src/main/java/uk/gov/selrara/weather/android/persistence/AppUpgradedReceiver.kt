package uk.gov.selrara.weather.android.persistence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import preferences.AppUpgradeTasks
import uk.gov.selrara.weather.android.SelraRaApplication

/**
 * Handles tasks that should run on app upgrade.
 * Only reacts to android.intent.action.MY_PACKAGE_REPLACED.
 *
 * IMPORTANT: this does not get run for app restores on the same version!
 */
class AppUpgradedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent or missing action becomes an empty string, which never matches and so
        // returns early.
        val action = intent?.action ?: ""
        val upgraded = Intent.ACTION_MY_PACKAGE_REPLACED == action
        if (!upgraded) {
            return
        }

        val preferencesManager = SelraRaApplication.appComponent.preferencesManager
        val notificationsManager = SelraRaApplication.appComponent.notificationsManager
        val upgradeTasks = AppUpgradeTasks(context, preferencesManager, notificationsManager)
        // The version code is passed as a literal, so it has to be kept in step with the build's
        // own version code on each release.
        upgradeTasks.execute(2461000)
    }
}
