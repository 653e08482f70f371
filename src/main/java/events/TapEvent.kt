package events

import uk.gov.selrara.weather.android.model.MetLocation

/** A tap on a snapshot card: its location, then the day index or the warning tapped. */
typealias TapEvent = Pair<MetLocation?, Any>
