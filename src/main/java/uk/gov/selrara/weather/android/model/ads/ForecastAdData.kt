/*
 * Adds forecast detail values to the weather and temperature sets of SnapshotAdData when filling
 * an ad Bundle.
 */
package uk.gov.selrara.weather.android.model.ads

import util.SetUtils

import android.os.Bundle

class ForecastAdData(
    weather: LinkedHashSet<Int>,
    temperature: LinkedHashSet<Int>,
    val feelTemp: LinkedHashSet<Int>,
    val wind: LinkedHashSet<Int>,
    val gust: LinkedHashSet<Int>,
    val uv: LinkedHashSet<String>,
    val pollen: String?,
    val airPollution: String
) : SnapshotAdData(weather, temperature) {
    override fun addToBundle(bundle: Bundle) {
        // The base call writes weather and temperature first. Each set below is joined with
        // AdData.SEPARATOR in insertion order, so wind {10, 15} becomes "10" + SEPARATOR + "15".
        super.addToBundle(bundle)
        bundle.putString(EXTRA_FEEL_TEMPERATURE, SetUtils.join(feelTemp, AdData.SEPARATOR))
        bundle.putString(EXTRA_WIND, SetUtils.join(wind, AdData.SEPARATOR))
        bundle.putString(EXTRA_GUST, SetUtils.join(gust, AdData.SEPARATOR))
        bundle.putString(EXTRA_UV, SetUtils.join(uv, AdData.SEPARATOR))
        // The pollen key is left out when pollen is null, while airPollution is always written.
        if (pollen != null) bundle.putString(EXTRA_POLLEN, pollen)
        bundle.putString(EXTRA_AIR_POLLUTION, airPollution)
    }

    companion object {
        const val EXTRA_FEEL_TEMPERATURE = "feel"
        const val EXTRA_WIND = "wind"
        const val EXTRA_GUST = "gust"
        const val EXTRA_UV = "uv"
        const val EXTRA_POLLEN = "pollen"
        const val EXTRA_AIR_POLLUTION = "air_pollution"
    }
}
