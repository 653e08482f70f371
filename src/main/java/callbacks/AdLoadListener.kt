package callbacks

import com.google.android.gms.ads.LoadAdError

/** Told whether an ad slot's request loaded or failed. */
abstract class AdLoadListener {
    /**
     * A subclass must handle both outcomes; the error tells why the slot stayed empty.
     */
    abstract fun onAdLoaded()

    abstract fun onAdFailedToLoad(error: LoadAdError)
}
