package utils

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat

object LocationUtils {

    /** Whether the device's location services are on. */
    @JvmStatic
    fun isLocationEnabled(context: Context): Boolean =
        LocationManagerCompat.isLocationEnabled(context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    /** The newest position any location provider knows, or null (none, or no permission). */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun lastKnownLocation(context: Context): Location? {
        // Only enabled providers are asked. Providers with no fix are dropped, and the fix with
        // the latest time wins.
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return try {
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            // Without location permission the lookup throws; that is read as no known location.
            null
        }
    }
}
