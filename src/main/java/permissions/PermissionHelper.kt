package permissions

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** Runtime permissions of one screen. */
class PermissionHelper(private val activity: Activity) {

    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /** True while the system would still show its prompt after a refusal. */
    fun shouldShowRationale(permission: String): Boolean =
        ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)

    /** Foreground location, precise or approximate. */
    fun hasLocationPermissions(): Boolean =
        hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)

    fun requestPermissions(requestCode: Int, vararg permissions: String) =
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
}
