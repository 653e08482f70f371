/*
 * Holds two mutable integer fields for one time step, both starting at zero.
 */
package uk.gov.selrara.weather.android.model

class TemperatureTimeStep {
    var f: Int = 0

    var t: Int = 0
}
