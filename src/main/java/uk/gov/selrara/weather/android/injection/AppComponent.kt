package uk.gov.selrara.weather.android.injection

import analytics.EventLogger
import uk.gov.selrara.weather.android.SelraRaApplication

/**
 * The app's object graph, written by hand: it builds each shared object once.
 */
class AppComponent(val application: SelraRaApplication) {

    val eventLogger: EventLogger by lazy { EventLogger() }
}
