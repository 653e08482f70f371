package uk.gov.selrara.weather.android

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.work.Configuration
import androidx.work.WorkManager
import timber.log.Timber
import uk.gov.selrara.weather.android.injection.AppComponent

class SelraRaApplication : Application() {

    lateinit var component: AppComponent
        private set

    override fun onCreate() {
        super.onCreate()
        // Set first so that getAppContext and appComponent work during the rest of start-up.
        instance = this
        component = AppComponent(this)
        // A tree is planted only when none is, so a tree planted before start-up is not doubled.
        if (Timber.treeCount == 0) Timber.plant(Timber.DebugTree())
        // Library manifests are not merged here, so WorkManager's start-up provider never runs.
        if (!WorkManager.isInitialized()) WorkManager.initialize(this, Configuration.Builder().build())
        // Collection starts as the stored consent says; OneTrust events refresh it later.
        component.consentCheckers.forEach { it.check(this) }
        // The one channel that push notifications are posted on.
        getSystemService(NotificationManager::class.java).createNotificationChannel(
            NotificationChannel("uk.gov.selrara.weather.notification.all", getString(R.string.notification_channel_all), NotificationManager.IMPORTANCE_HIGH))
    }

    companion object {
        @JvmStatic
        lateinit var instance: SelraRaApplication
            private set

        @JvmStatic
        val appComponent: AppComponent
            get() = instance.component

        @JvmStatic
        fun getAppContext(): Context = instance
    }
}
