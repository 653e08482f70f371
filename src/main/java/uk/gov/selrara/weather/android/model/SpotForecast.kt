package uk.gov.selrara.weather.android.model

import M4.c_2

//*****************************************************************************
// Class representing spot forecast data
//*****************************************************************************
class SpotForecast {
    /**
     * The getter never returns null: a missing "spotdata" value reads as a new empty list.
     */
    @c_2("spotdata") var spotData: List<SpotData>? = null
        get() = field ?: ArrayList()
    @c_2("time_steps") var timeSteps: List<SpotTimestep>? = null
}
