/*
 * Reports whether the device is online. isConnected reads the active network once, and
 * observeConnectivity adds a default-network callback to make a stream that starts from that
 * reading, drops repeats and delivers on the main thread.
 */
package util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import uk.gov.selrara.weather.android.SelraRaApplication

/** Whether the device is online, now and as it changes. */
object ConnectivityUtils {

    private fun connectivityManager() =
        SelraRaApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isConnected(): Boolean = connectivityManager().activeNetworkInfo?.isConnected == true

    /** The state now, then each change of the default network, on the main thread. */
    @JvmStatic
    fun observeConnectivity(): Observable<Boolean> = Observable.create<Boolean> { emitter ->
        val manager = connectivityManager()
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = emitter.onNext(true)

            override fun onLost(network: Network) = emitter.onNext(false)
        }
        // The current state goes out before registering, so a subscriber gets a value even if no
        // network event follows.
        emitter.onNext(isConnected())
        manager.registerDefaultNetworkCallback(callback)
        // Disposing of the subscription unregisters the callback.
        emitter.setCancellable { manager.unregisterNetworkCallback(callback) }
    }.distinctUntilChanged().observeOn(AndroidSchedulers.mainThread())
}
