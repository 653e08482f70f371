package uk.gov.selrara.weather.android.ui.edit

import uk.gov.selrara.weather.android.model.MetLocation

/** The rows of the dashboard, in the order the edit screen keeps. */
object DashboardLayout {

    /** A kind of dashboard row; snapshot rows show a location's weather. */
    enum class ItemType(val isSnapshot: Boolean) {
        /**
         * Current-location rows carry no location, while saved-location rows do. Both show a
         * location's weather.
         */
        CURRENT_LOCATION(true),
        SAVED_LOCATION(true),
        HOME_ADVERT_1(false),
        VIDEO(false),
        HOME_ADVERT_2(false),
        LONG_RANGE(false)
    }

    /** One row; [location] is set for saved locations. */
    class Item(private val type: ItemType, private val location: MetLocation? = null) {
        fun type() = type
        fun location() = location
    }
}
