package uk.gov.selrara.weather.android

import android.app.Application
import android.content.Context
import uk.gov.selrara.weather.android.injection.AppComponent

class SelraRaApplication : Application() {

    lateinit var component: AppComponent
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
        component = AppComponent(this)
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
