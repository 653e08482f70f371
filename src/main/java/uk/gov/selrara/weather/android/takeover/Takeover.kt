package uk.gov.selrara.weather.android.takeover

/** A full-screen notice over the dashboard (remote config "takeover", as JSON), shown as markdown. */
class Takeover(val title: String?, val markdown: String, val url: String?)
