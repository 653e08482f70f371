/*
 * Holds a parsed Forecast as data, which throws UninitializedPropertyAccessException if read
 * before it is assigned.
 */
package uk.gov.selrara.weather.android.model.warnings

import uk.gov.selrara.weather.android.model.Forecast

class ResponseForecast {
    lateinit var data: Forecast
}
