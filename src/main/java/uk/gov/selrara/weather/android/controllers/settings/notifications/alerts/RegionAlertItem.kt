package uk.gov.selrara.weather.android.controllers.settings.notifications.alerts

/** One row of the alerts page: a region (its key), whether its alerts are on, and the saved locations in it. */
class RegionAlertItem {
    var regionName: String = ""
    /**
     * Changed by the adapter when the user flips the row's switch.
     */
    var isEnabled: Boolean = false
    var locationNames: List<String> = emptyList()
}
