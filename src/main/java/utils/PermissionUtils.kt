/*
 * Checks location readiness against the application context, so callers need no context of their
 * own; services and permission are answered separately.
 */
package utils

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import uk.gov.selrara.weather.android.SelraRaApplication

/** Location checks against the application context. */
object PermissionUtils {

    @JvmStatic
    fun isLocationServicesEnabled(): Boolean = LocationUtils.isLocationEnabled(SelraRaApplication.getAppContext())

    /** Precise or approximate location is held. */
    @JvmStatic
    fun hasLocationPermission(): Boolean {
        val context = SelraRaApplication.getAppContext()
        // Either permission is enough, so approximate-only access still counts as held.
        return listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
    }
}
