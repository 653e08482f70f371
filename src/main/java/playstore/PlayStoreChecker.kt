package playstore

import android.content.Context
import android.os.Build

/** Where the app was installed from. */
object PlayStoreChecker {

    private const val PLAY_STORE = "com.android.vending"

    @JvmStatic
    fun isFromPlayStore(context: Context): Boolean {
        val installer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getInstallerPackageName(context.packageName)
        }
        return installer == PLAY_STORE
    }
}
