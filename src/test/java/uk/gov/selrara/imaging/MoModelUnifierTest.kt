/*
 * Checks how MoModelUnifier turns a layers XML response into timed image steps: forecast layers
 * merge a short and a long model run after a start time, and observation layers take each listed
 * run time as a step. Responses that can't be read, or that lack the layer, give no steps.
 */
package uk.gov.selrara.imaging

import org.junit.Assert.assertEquals
import org.junit.Test
import uk.gov.selrara.imaging.sdk.android.library.model.MapLayerType
import uk.gov.selrara.imaging.sdk.android.library.network.MoModelUnifier
import java.time.Instant
import java.util.Date

class MoModelUnifierTest {

    /**
     * Builds one run element: run("short", "A B", "PT3H") gives model_run entries A and B and one
     * t entry PT3H inside a short element.
     */
    private fun run(name: String, runs: String, steps: String) =
        "<$name><model_runs>" + runs.split(" ").joinToString("") { "<model_run>$it</model_run>" } +
            "</model_runs><timesteps>" + steps.split(" ").joinToString("") { "<t>$it</t>" } + "</timesteps></$name>"

    @Test
    fun forecastStepsComeFromTheNewerRunAfterTheStartTime() {
        val xml = "<layers><temperature>" +
            run("short", "2026-12-12T00:00:00Z 2026-12-12T03:00:00Z", "PT3H PT6H") +
            run("long", "2026-12-12T00:00:00Z", "PT0S PT1H PT3H PT6H PT9H PT12H P5D") +
            "</temperature></layers>"
        // The short run's newest time is 03:00, so its PT3H and PT6H give 06:00 and 09:00; of the
        // long run's steps from 00:00 that fall after 04:00, PT6H and PT9H land on times the short
        // run already gives, and only PT12H, at 12:00, is expected, with P5D not taken.
        val start = Date.from(Instant.parse("2026-12-12T04:00:00Z"))
        val info = MoModelUnifier.fixForecastImageLayerInfo(MapLayerType.TEMPERATURE, xml, start, false)
        assertEquals(listOf("PT3H", "PT6H", "PT12H"), info.mapLayerTimesSteps.map { it.stepName })
        assertEquals(listOf("short", "short", "long"), info.mapLayerTimesSteps.map { it.shortLong })
        assertEquals(
            listOf("06:00", "09:00", "12:00").map { Instant.parse("2026-12-12T${it}:00Z").toEpochMilli() },
            info.timestamps
        )
        // The first image's address is built from the short run, its run time 03:00 and the step
        // name PT3H.
        assertEquals(
            "https://maps.consumer-digital.api.selrara.gov.uk/wms_fc/single/low/short/temperature/20261212T0300/PT3H.png",
            info.mapLayerTimesSteps[0].imageURI.toString()
        )
        assertEquals(2, info.getImagePosition("PT12H"))
    }

    @Test
    fun aResponseThatCantBeReadOrLacksTheLayerGivesNoSteps() {
        val xml = "<layers><temperature>" + run("short", "2026-12-12T00:00:00Z", "PT3H") +
            run("long", "2026-12-12T00:00:00Z", "PT3H") + "</temperature></layers>"
        val start = Date.from(Instant.parse("2026-12-12T01:00:00Z"))
        // Both runs give 03:00, after the 01:00 start, and that time is expected once, not twice.
        assertEquals(1, MoModelUnifier.fixForecastImageLayerInfo(MapLayerType.TEMPERATURE, xml, start, false).timestamps.size)
        // not the steps of the response before
        assertEquals(0, MoModelUnifier.fixForecastImageLayerInfo(MapLayerType.TEMPERATURE, "<layers>", start, false).timestamps.size)
        // The response holds only a temperature layer, so cloud cover and rainfall observations
        // find nothing.
        assertEquals(0, MoModelUnifier.fixForecastImageLayerInfo(MapLayerType.CLOUD_COVER, xml, start, false).timestamps.size)
        assertEquals(0, MoModelUnifier.fixObservationImageLayerInfo(MapLayerType.RAINFALL_OBSERVATIONS, xml, false).timestamps.size)
    }

    @Test
    fun observationsSparserOrShorterThanTheSlotsAreEachTakenOnce() {
        val times = listOf("10:00", "10:15", "10:30").map { "2026-12-12T$it:00Z" }
        val xml = "<layers><rainfall_radar><model_runs>" + times.joinToString("") { "<model_run>$it</model_run>" } +
            "</model_runs></rainfall_radar></layers>"
        val info = MoModelUnifier.fixObservationImageLayerInfo(MapLayerType.RAINFALL_OBSERVATIONS, xml, false)
        assertEquals(times, info.mapLayerTimesSteps.map { it.stepName })
        assertEquals(times.map { Instant.parse(it).toEpochMilli() }, info.timestamps)
    }
}
