package uk.gov.selrara.weather.android.tabnav.weather

import java.util.Locale

/** The severity a snapshot card's warning banner shows, most severe first; upcoming ones after those in force. */
enum class WarningLevel {
    RED, AMBER, YELLOW, RED_UPCOMING, AMBER_UPCOMING, YELLOW_UPCOMING;

    /**
     * Matching ignores case under the UK locale, so "amber" with upcoming true gives
     * AMBER_UPCOMING. A null or unknown level gives null.
     */
    companion object {
        /** [level] as the API names it (YELLOW, AMBER, RED); [upcoming] for a warning not yet in force. */
        @JvmStatic
        fun toWarningLevel(level: String?, upcoming: Boolean): WarningLevel? =
            entries.firstOrNull { it.name == level?.uppercase(Locale.UK) + if (upcoming) "_UPCOMING" else "" }
    }
}
