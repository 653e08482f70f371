/*
 * Gson maps the JSON keys spotdata and time_steps onto these two lists.
 */
package uk.gov.selrara.weather.android.model

import com.google.gson.annotations.SerializedName

//*****************************************************************************
// Class representing spot forecast data
//*****************************************************************************
class SpotForecast {
    /**
     * When unset, spotData reads as an empty list rather than null.
     */
    @SerializedName("spotdata") var spotData: List<SpotData>? = null
        get() = field ?: ArrayList()
    @SerializedName("time_steps") var timeSteps: List<SpotTimestep>? = null
}
