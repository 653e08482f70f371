/*
 * Groups the red, amber and yellow WarningColour objects and looks them up by the level names
 * "RED", "AMBER" and "YELLOW".
 */
package uk.gov.selrara.weather.android.model.config

import com.google.common.base.MoreObjects

class WarningsColours internal constructor(
    val red: WarningColour,
    val amber: WarningColour,
    val yellow: WarningColour
) {

    /**
     * Builds a new map on every read, so edits to it never reach these fields.
     */
    val colours: HashMap<String, WarningColour>
        get() {
            val colours = HashMap<String, WarningColour>()
            colours["RED"] = red
            colours["AMBER"] = amber
            colours["YELLOW"] = yellow
            return colours
        }

    /**
     * Matching is exact and case-sensitive, so "red" or null gives null.
     */
    fun fromString(str: String?): WarningColour? {
        if (str != null) {
            when (str) {
                "RED" -> return red
                "AMBER" -> return amber
                "YELLOW" -> return yellow
            }
        }

        return null
    }

    override fun toString(): String {
        return MoreObjects.toStringHelper(this).add("red", red)
            .add("amber", amber).add("yellow", yellow).toString()
    }
}
