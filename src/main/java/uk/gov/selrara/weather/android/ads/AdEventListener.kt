package uk.gov.selrara.weather.android.ads

import callbacks.AdLoadListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AppEventListener
import java.util.function.Consumer

/**
 * An ad view's listener: passes load results on to the slot, and turns an app event sent by the
 * ad's creative into a custom target for a follow-up request.
 */
class AdEventListener : AdListener(), AppEventListener {

    /** A targeting key and value that an ad asked for through an app event. */
    class CustomTarget(val key: String, val value: String)

    private var loadListener: AdLoadListener? = null
    private var customTargetListener: Consumer<CustomTarget>? = null

    fun setLoadListener(listener: AdLoadListener?) {
        loadListener = listener
    }

    fun setOnCustomTargetListener(listener: Consumer<CustomTarget>?) {
        customTargetListener = listener
    }

    override fun onAdLoaded() {
        // While no slot listener is set, load results are dropped.
        loadListener?.onAdLoaded()
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        loadListener?.onAdFailedToLoad(error)
    }

    override fun onAppEvent(name: String, info: String) {
        // The event's name becomes the targeting key and its info the value. With no listener the
        // event is dropped.
        customTargetListener?.accept(CustomTarget(name, info))
    }
}
