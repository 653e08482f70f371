package receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import utils.LocationUtils

/** Reports whether location services are on each time the providers change. */
class ProvidersReceiver : BroadcastReceiver() {
    /**
     * With no listener set, broadcasts are ignored.
     */
    private var listener: ((Boolean) -> Unit)? = null

    fun setListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Reports the current state read from context, not anything carried in the intent.
        listener?.invoke(LocationUtils.isLocationEnabled(context))
    }
}
