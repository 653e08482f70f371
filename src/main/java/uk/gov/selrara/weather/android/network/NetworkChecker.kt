/*
 * Checks connectivity through the system service on the application context, so callers need no
 * context of their own.
 */
package uk.gov.selrara.weather.android.network

import android.content.Context
import android.net.ConnectivityManager
import uk.gov.selrara.weather.android.SelraRaApplication

object NetworkChecker {

    /** Whether the device has a connected network. */
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val manager = SelraRaApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network counts as offline.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
