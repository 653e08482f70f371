package uk.gov.selrara.weather.android

/**
 * The request codes of the screens the app starts for a result.
 */
enum class RequestCode(val code: Int) {
    SEARCH(1),
    SETTINGS(2),
    WHY_ADS(3),
    FORECAST(4),
    LOCATION_REQUEST(5),
    EDIT(6);

    companion object {
        /** The request code with this number, or null for a request the app didn't start. */
        @JvmStatic
        fun from(code: Int): RequestCode? = values().firstOrNull { it.code == code }
    }
}
