package playstore

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/** Where the app was installed from. */
object PlayStoreChecker {

    private const val PLAY_STORE = "com.android.vending"

    @JvmStatic
    fun isFromPlayStore(context: Context): Boolean {
        val installer = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getInstallerPackageName(context.packageName)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            null // no install record, as for an app that was not installed by a store
        }
        return installer == PLAY_STORE
    }
}
