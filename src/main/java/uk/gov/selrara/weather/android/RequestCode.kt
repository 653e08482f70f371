package uk.gov.selrara.weather.android

/** The request codes under which the app's screens start one another for a result. */
enum class RequestCode(val code: Int) {
    SEARCH(1),
}
