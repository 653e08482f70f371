package uk.gov.selrara.weather.android.improverTrial

/** The state of the improver trial as remote config names it in [state]. */
enum class ImproverTrialStatus(val state: String) {
    /**
     * Remote config values are matched to [state] exactly, case included; any other value is taken
     * as DISABLED.
     */
    DISABLED("disabled"),
    ACTIVE("active"),
    PAUSED("paused"),
    IMPROVER_LIVE("improver_live"),
}
