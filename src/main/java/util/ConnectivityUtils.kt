package util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import io.reactivex.Observable
import uk.gov.selrara.weather.android.SelraRaApplication

/** The device's network connection (utils.ConnectivityUtils imports point here). */
object ConnectivityUtils {

    private val manager: ConnectivityManager
        get() = SelraRaApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @JvmStatic
    fun isConnected(): Boolean = manager.activeNetworkInfo?.isConnected == true

    /** Emits whether the device is connected each time the default network comes or goes. */
    @JvmStatic
    fun observeConnectivity(): Observable<Boolean> = Observable.create { emitter ->
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = emitter.onNext(true)
            override fun onLost(network: Network) = emitter.onNext(isConnected())
        }
        manager.registerDefaultNetworkCallback(callback)
        emitter.setCancellable { manager.unregisterNetworkCallback(callback) }
    }
}
