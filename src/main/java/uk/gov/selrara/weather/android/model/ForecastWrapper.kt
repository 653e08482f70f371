/*
 * Pairs an optional site forecast with a regional forecast. The second constructor takes the
 * forecast from a response's data, so callers can build the pair from either form.
 */
package uk.gov.selrara.weather.android.model

import uk.gov.selrara.weather.android.model.regional.RegionalForecast
import uk.gov.selrara.weather.android.model.warnings.ResponseForecast

class ForecastWrapper {
    constructor(forecast: Forecast?, regionalForecast: RegionalForecast) {
        this.forecast = forecast
        this.regionalForecast = regionalForecast
    }

    constructor(responseForecast: ResponseForecast, regionalForecast: RegionalForecast) {
        this.forecast = responseForecast.data
        this.regionalForecast = regionalForecast
    }
    var forecast: Forecast?
    var regionalForecast: RegionalForecast
}
