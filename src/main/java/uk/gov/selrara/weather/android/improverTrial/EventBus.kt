package uk.gov.selrara.weather.android.improverTrial

/**
 * The app's in-process event bus: subscribers are keyed by their owner, and an event is handed on
 * the publishing thread to every handler whose type it is.
 */
object EventBus {

    private class Subscription(val owner: Any, val type: Class<*>, val handler: (Any) -> Unit)

    private val subscriptions = mutableListOf<Subscription>()

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> subscribe(owner: Any, type: Class<T>, handler: (T) -> Unit) {
        synchronized(subscriptions) { subscriptions += Subscription(owner, type, handler as (Any) -> Unit) }
    }

    /** Drops every subscription of the owner. */
    @JvmStatic
    fun unsubscribe(owner: Any) {
        // Matched by identity, not equals.
        synchronized(subscriptions) { subscriptions.removeAll { it.owner === owner } }
    }

    @JvmStatic
    fun publish(event: Any) {
        // Matches are copied under the lock and handlers run outside it, so a handler can
        // subscribe or unsubscribe without deadlock. An owner subscribed twice for one type gets
        // the event twice.
        val receivers = synchronized(subscriptions) { subscriptions.filter { it.type.isInstance(event) } }
        receivers.forEach { it.handler(event) }
    }
}
