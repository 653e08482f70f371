package uk.gov.selrara.imaging.sdk.android.library.network

import dates.DateFormats
import logging.AppLogger
import java.io.IOException
import java.io.StringReader
import java.text.DateFormat
import java.text.ParseException
import java.util.Calendar
import java.util.Comparator
import java.util.Date
import java.util.Objects
import java.util.regex.Matcher
import java.util.regex.Pattern
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.w3c.dom.Node
import org.w3c.dom.NodeList
import org.xml.sax.InputSource
import org.xml.sax.SAXException
import uk.gov.selrara.imaging.sdk.android.library.ImageLayerInfo
import uk.gov.selrara.imaging.sdk.android.library.MapLayerTimeStep
import uk.gov.selrara.imaging.sdk.android.library.model.MapLayerType
import uk.gov.selrara.imaging.sdk.android.library.model.TimestampsResponse8Bit

/**
 * Stateless helpers, but shortNodeList, longNodeList and calendar are shared mutable state, so
 * concurrent calls can overwrite each other's parsed lists and dates.
 */
object MoModelUnifier {
    private const val MAX_OBSERVATION_TIME_STEPS = 72
    private const val OBSERVATION_INTERVALS = 5 * 60 // 5 minutes in seconds
    private const val MODEL_RUNS = "model_runs"
    private const val MODEL_RUN = "model_run"
    private const val TIMESTEPS = "timesteps"
    private const val SHORT = "short"
    private const val LONG = "long"
    /**
     * Set only by convertResponseToXMLDocument, which clears them first, so a failed or tagless
     * parse leaves them null.
     */
    private var shortNodeList: NodeList? = null
    private var longNodeList: NodeList? = null
    private const val TEMPERATURE_STRING = "temperature"
    private const val CLOUD_COVER_STRING = "cloud_amount_total"
    private const val CLOUD_AND_RAIN_STRING = "cloud_and_rain"
    private const val TOTAL_PRECIPITATION_RATE_STRING = "total_precipitation_rate"
    private const val RAINFALL_RADAR_STRING = "rainfall_radar"

    // Accessible strings
    private const val TOTAL_PRECIPITATION_RATE_ACCESSIBLE_STRING = "total_precipitation_rate_accessible"
    private const val RAINFALL_RADAR_ACCESSIBLE_STRING = "rainfall_radar_accessible"

    /* Some functions need to return the model runs along with timesteps of each type, as one depends
   on the other. */
    internal data class ModelRunResult(
        val modelRunStartTime: Date,
        val shortLong: String)

    internal data class TimeStepTime(val hours: Int, val minutes: Int)
    private val calendar = Calendar.getInstance()

    /* NOTE: ** This method must be called before anything that needs to access the XML that is
   passed to fixForecastImageLayerInfo or fixObservationImageLayerInfo, as it sets the shortNodeList
   and longNodeList static properties. The uninitialised properties crash on subsequent field get() calls. */
    private fun convertResponseToXMLDocument(
        mapLayerType: MapLayerType,
        responseBody: String?,
        accessible: Boolean,
    ) {
        shortNodeList = null
        longNodeList = null
        try {
            val factory = DocumentBuilderFactory.newInstance()
            // Keep external entities out of the parsed response where the parser allows it.
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false)
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false)
            } catch (ignored: ParserConfigurationException) {
            }
            val builder = factory.newDocumentBuilder()
            val inputSource = InputSource(StringReader(responseBody))
            val document =
                builder.parse(inputSource)
            val documentElement = document.documentElement
            // Use the correct (accessible / non-accessible) rainfall strings for forecast / observation.
            val mapLayerTypeString = when (mapLayerType) {
                MapLayerType.TEMPERATURE -> TEMPERATURE_STRING
                MapLayerType.CLOUD_COVER -> CLOUD_COVER_STRING
                MapLayerType.CLOUD_AND_RAIN -> CLOUD_AND_RAIN_STRING
                MapLayerType.RAINFALL_OBSERVATIONS ->
                    if (accessible) {
                        RAINFALL_RADAR_ACCESSIBLE_STRING
                    } else {
                        RAINFALL_RADAR_STRING
                    }
                else ->
                    if (accessible) {
                        TOTAL_PRECIPITATION_RATE_ACCESSIBLE_STRING
                    } else {
                        TOTAL_PRECIPITATION_RATE_STRING
                    }
            }
            // getElementsByTagName returns an empty list rather than null, so a missing tag gives
            // a null item(0) and leaves the lists null.
            val node = documentElement.getElementsByTagName(mapLayerTypeString).item(0)
            if (node != null) {
                /* Rainfall observations have a single list of children, while the other map layers
                have a short run and a long run. */
                if (mapLayerType !== MapLayerType.RAINFALL_OBSERVATIONS) {
                    shortNodeList = findChildrenOfTagName(node.childNodes, SHORT)
                    longNodeList = findChildrenOfTagName(node.childNodes, LONG)
                } else {
                    longNodeList = node.childNodes
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ParserConfigurationException) {
            e.printStackTrace()
        } catch (e: SAXException) {
            e.printStackTrace()
        }
    }


    private fun extractTime(timeString: String): TimeStepTime{
        // Reads durations like "PT1H30M" as 1 hour and 30 minutes. Day components such as "P1D"
        // are not matched and count as zero.
        val hourPattern = Pattern.compile("(\\d+)H")
        val minutePattern = Pattern.compile("(\\d+)M")
        var hours = 0
        var minutes = 0
        val hourMatcher: Matcher = hourPattern.matcher(timeString)
        val minuteMatcher: Matcher = minutePattern.matcher(timeString)

        if (hourMatcher.find()) {
            hours = hourMatcher.group(1)?.toInt() ?: 0
        }

        if (minuteMatcher.find()) {
            minutes = minuteMatcher.group(1)?.toInt() ?: 0
        }

        return TimeStepTime(hours, minutes)
    }

    private fun findChildNodeByTagName(nodeList: NodeList, tagName: String): Node? {
        for (i in 0 until nodeList.length) {
            if (nodeList.item(i).nodeName == tagName) {
                return nodeList.item(i)
            }
        }
        return null
    }

    /* In the xpath, this method returns the children of an element.
    e.g. if list = model_runs > model_run, applying findChildrenOfTagName with the tag model_runs
    will result in the nodelist of model_runs elements returned. */
    private fun findChildrenOfTagName(nodeList: NodeList, tagName: String): NodeList? {
        return findChildNodeByTagName(nodeList, tagName)?.childNodes
    }

    private fun getModelRuns(modelRuns: String?): List<Date> {
        // If no model runs exist in this category, return an empty list
        if (modelRuns == null) {
            return emptyList()
        }
        /* As empty strings always get added, take only until the last non-empty string in the list, as
        this is the actual string containing dates. */
        val modelRunList = modelRuns.split(",".toRegex()).dropLastWhile { it.isEmpty() }

        val dateList = ArrayList<Date>()
        val temporaryCalendar: Calendar = Calendar.getInstance()
        val dateFormat: DateFormat = DateFormats.getFormat()
        for (s in modelRunList) {
            try {
                // Entries that fail to parse are logged and skipped, so the returned list can be
                // shorter than the input, or empty.
                temporaryCalendar.time = dateFormat.parse(s)!!
                dateList.add(temporaryCalendar.time)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
        }
        return dateList
    }

    /* Returns a nodelist to a single string with start date times each separated by a comma.
    e.g. Dates("2023-01-19T18:00:00Z","2023-01-20T06:00:00Z","2023-01-20T12:00:00Z","2023-01-20T18:00:00Z" ); */
    private fun getModelRunsAsConcatenatedString(modelRuns: NodeList?): String? {
        if (modelRuns == null) {
            return null
        }
        val stringBuilder = StringBuilder()
        for (f in 0 until modelRuns.length) {
            val item = modelRuns.item(f)
            if (item != null && item.nodeName == MODEL_RUN) {
                // Only the first child's text is read, so a model_run whose text is split across
                // several nodes is truncated.
                var textContent = item.firstChild.textContent
                /* Need to remove all white space around each model run when concatenating, so parsing
                for model run dates can happen correctly. */
                textContent = textContent.trim { it <= ' ' }
                stringBuilder.append(textContent).append(",")
            }
        }
        // Every run is followed by a comma, e.g. "A,B,"; getModelRuns depends on that trailing
        // separator being dropped.
        return stringBuilder.toString()
    }

    private fun getMostRecentValidModelRun(
        shortTimesteps: List<String?>,
        longTimesteps: List<String?>,
        shortRun: Date,
        longRun: Date,
        iso8601TimeStep: String?,
    ): ModelRunResult? {
        val hasShortTimeStep = shortTimesteps.contains(iso8601TimeStep)
        val hasLongTimeStep = longTimesteps.contains(iso8601TimeStep)
        // Prefer the short run when it has the timestep and is newer than the long run, or the long run lacks it.
        return if (hasShortTimeStep && (shortRun.after(longRun) || !hasLongTimeStep)) {
            ModelRunResult(shortRun, SHORT)
        } else {
            if (hasLongTimeStep) {
                ModelRunResult(longRun, LONG)
            } else {
                null
            }
        }
    }

    private fun getTimeStepDate(currentStartTime: Date, timeStepTime: TimeStepTime): Date {
        // This is the shared object-level calendar, not a fresh one, so the returned Date must be
        // taken before the next call mutates it.
        calendar.time = currentStartTime
        calendar.add(Calendar.HOUR_OF_DAY, timeStepTime.hours)
        calendar.add(Calendar.MINUTE, timeStepTime.minutes)
        return calendar.time
    }


    private fun nodeListToStringList(nodeList: NodeList): MutableList<String> {
        val stringList = ArrayList<String>()
        for (f in 0 until nodeList.length) {
            val item = nodeList.item(f)
            if (item != null) {
                val items = item.childNodes
                for (j in 0 until items.length) {
                    if (items.item(j) != null) {
                        val timeString = items.item(j).textContent
                        stringList.add(timeString)
                    }
                }
            }
        }
        return stringList
    }


    fun fixForecastImageLayerInfo(mapLayerType: MapLayerType, responseBody: String, startTime: Date?, accessible: Boolean): ImageLayerInfo {
        val mapLayerTypeString: String
        when (mapLayerType) {
            MapLayerType.RAINFALL_FORECAST ->
                // Make sure we query for the correct (accessible / non-accessible) rainfall type.
                mapLayerTypeString = if (accessible) {
                    TOTAL_PRECIPITATION_RATE_ACCESSIBLE_STRING
                } else {
                    TOTAL_PRECIPITATION_RATE_STRING
                }
            MapLayerType.TEMPERATURE -> mapLayerTypeString = TEMPERATURE_STRING
            MapLayerType.CLOUD_COVER -> mapLayerTypeString = CLOUD_COVER_STRING
            MapLayerType.CLOUD_AND_RAIN -> mapLayerTypeString = CLOUD_AND_RAIN_STRING
            else -> mapLayerTypeString = "" // Should never happen for_forecast.
        }
        var simpleMapLayers: MutableList<MapLayerTimeStep> = ArrayList()
        val epochList = ArrayList<Long>()
        // A null start time means now.
        val trueStartTime = startTime ?: Date()
        convertResponseToXMLDocument(mapLayerType, responseBody, accessible)
        // A response that can't be read or lacks the layer gives no time steps. A missing
        // model_runs child yields null and then an empty run list.
        if (shortNodeList == null || longNodeList == null) return ImageLayerInfo(mapLayerType, simpleMapLayers, epochList)
        val shortModelRunsListAsString: String? = getModelRunsAsConcatenatedString(findChildrenOfTagName(shortNodeList!!, MODEL_RUNS))

        val shortModelRuns: List<Date> = getModelRuns(shortModelRunsListAsString)

        val longModelRunsListAsString: String? = getModelRunsAsConcatenatedString(findChildrenOfTagName(longNodeList!!, MODEL_RUNS))
        val longModelRuns = getModelRuns(longModelRunsListAsString)

        // Latest model run of each kind, falling back to the start time
        val shortModelRunTime = shortModelRuns.stream().max(Comparator.comparingLong<Date> { it.time }).orElse(trueStartTime)
        val longModelRunTime = longModelRuns.stream().max(Comparator.comparingLong<Date> { it.time }).orElse(trueStartTime)
        // The timesteps child is required, and the !! throws if either run lacks it.
        val shortIso8601TimeSteps = nodeListToStringList(findChildrenOfTagName(shortNodeList!!, TIMESTEPS)!!)
        val longIso8601TimeSteps = nodeListToStringList(findChildrenOfTagName(longNodeList!!, TIMESTEPS)!!)

        //Thresholds for days and hours for rainfall and temperature
        val calendar = Calendar.getInstance()
        calendar.time = trueStartTime
        // Truncated to the hour, e.g. 14:37 becomes 20:00 six hours later.
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar.add(Calendar.HOUR_OF_DAY, 6)
        val sixHoursAhead = calendar.time

        // Calculate two days ahead
        calendar.time = trueStartTime
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        // Midnight two days on, e.g. a start on the 10th at any hour gives the 12th at 00:00 in
        // the device time zone.
        calendar[Calendar.HOUR_OF_DAY] = 0 // Set time to midnight
        calendar.add(Calendar.DAY_OF_YEAR, 2)
        val twoDaysAhead = calendar.time



        /* We iterate through the long run's time steps, finding for each which model run (short or
        long) to take it from. Time steps found in neither run are skipped. If one is in both, the
        short run is picked when it is the newer one. */

        for (i in longIso8601TimeSteps.indices) {
            val timeStep = longIso8601TimeSteps[i]
            // Skip the PT0S and P5D time steps.
            if (timeStep == "PT0S" || timeStep == "P5D") {
                continue
            }

            val mostRecentValidModelRun = getMostRecentValidModelRun(shortIso8601TimeSteps, longIso8601TimeSteps, shortModelRunTime, longModelRunTime, timeStep)
                ?: continue

            val extractedTimeStep = extractTime(timeStep)

            val currentDate = getTimeStepDate(mostRecentValidModelRun.modelRunStartTime, extractedTimeStep)

            val timestepEpochMillis = currentDate.time

            // Exclude timesteps sooner than the start time
            if (trueStartTime.after(currentDate)){
                continue
            }

            // Skip duplicate or earlier timesteps. Beyond the thresholds above, rainfall is limited
            // to whole hours and temperature to every third hour.
            if (epochList.isNotEmpty() && timestepEpochMillis <= epochList[epochList.size - 1]) {
                continue
            } else {
                if (mapLayerType == MapLayerType.RAINFALL_FORECAST) {
                    // Rainfall
                    if (extractedTimeStep.minutes != 0) {
                        // Sub-hour rainfall steps are kept up to and including six hours ahead and
                        // dropped after it.
                        if (sixHoursAhead.before(currentDate)) {
                            continue
                        }
                    }
                }
                if (mapLayerType == MapLayerType.TEMPERATURE) {
                    // Temperature
                    if (extractedTimeStep.hours % 3 != 0) {
                        if (twoDaysAhead.before(currentDate)) {
                            continue
                        }
                    }
                }
                AppLogger.log("ADDED TIMESTEP --- %s <--- %s + %s", currentDate.toString(), mostRecentValidModelRun.modelRunStartTime, timeStep)
                // epochList and simpleMapLayers are appended together, so their indexes stay
                // aligned.
                epochList.add(currentDate.time)
                simpleMapLayers.add(MapLayerTimeStep(timeStep, ImageResolution.LOW_RES, mostRecentValidModelRun.shortLong, mostRecentValidModelRun.modelRunStartTime, mapLayerType, mapLayerTypeString))
            }
        }
        return ImageLayerInfo(mapLayerType, simpleMapLayers, epochList)
    }

    fun fixObservationImageLayerInfo(type: MapLayerType, responseBody: String, accessible: Boolean): ImageLayerInfo {
        val simpleMapLayers = ArrayList<MapLayerTimeStep>()
        val epochList = ArrayList<Long>()
        // Accessible or standard rainfall radar type string for the map layer time steps.
        val accessibleTypeString: String
        if (accessible) {
            accessibleTypeString = RAINFALL_RADAR_ACCESSIBLE_STRING
        } else {
            accessibleTypeString = RAINFALL_RADAR_STRING
        }
        convertResponseToXMLDocument(type, responseBody, accessible)
        if (longNodeList == null) return ImageLayerInfo(type, simpleMapLayers, epochList)
        // The short list is not read for observations; rainfall observations keep their single
        // child list in longNodeList.
        val actualObservationTimeStepList = getModelRuns(Objects.requireNonNull(getModelRunsAsConcatenatedString(findChildrenOfTagName(longNodeList!!, MODEL_RUNS))))
        // The last parsed model run is taken as the latest, which relies on the response listing
        // runs in ascending order; an empty list throws here.
        val latestTime = actualObservationTimeStepList[actualObservationTimeStepList.size - 1]
        val temporaryCalendar: Calendar = Calendar.getInstance()
        for (i in 0 until MAX_OBSERVATION_TIME_STEPS) {
            temporaryCalendar.time = latestTime
            // Steps back 5 minutes per slot, e.g. slot 3 is latestTime minus 900 seconds, covering
            // 72 slots or six hours.
            temporaryCalendar.add(Calendar.SECOND, i * -OBSERVATION_INTERVALS)
            val expectedTimeStepToMatch: Date = temporaryCalendar.time

            // Find the first observation time at or after the expected time step; slots that
            // find the observation already added (sparser or shorter observations) add nothing.
            val foundTimeStep = actualObservationTimeStepList.stream().filter { date -> date.after(expectedTimeStepToMatch) || date == expectedTimeStepToMatch }.findFirst()

            val dateFormat: DateFormat = DateFormats.getFormat()

            if (foundTimeStep.isPresent && epochList.lastOrNull() != foundTimeStep.get().time) {
                val simpleTimeString = dateFormat.format(foundTimeStep.get())
                simpleMapLayers.add(MapLayerTimeStep(simpleTimeString, ImageResolution.LOW_RES, type, accessibleTypeString))
                epochList.add(foundTimeStep.get().time)
            }
        }
        // subList is a view, so reversing it reverses simpleMapLayers itself; the result runs
        // oldest to newest.
        val reverseOrderedMapLayers = simpleMapLayers.subList(0, simpleMapLayers.size)
        reverseOrderedMapLayers.reverse()
        val reverseEpochList = epochList.subList(0, epochList.size)
        reverseEpochList.reverse()
        return ImageLayerInfo(type, reverseOrderedMapLayers, reverseEpochList)
    }

    /**
     * The 8-bit timestamps response as time steps, oldest first: each image names up to four
     * timestamps, and each timestamp is the step whose image is fetched.
     */
    @JvmStatic
    fun fix8Bit(type: MapLayerType, response: TimestampsResponse8Bit): ImageLayerInfo {
        val dateFormat: DateFormat = DateFormats.getFormat()
        val timestamps = response.image8Bits
            .flatMap { listOf(it.timestamp1, it.timestamp2, it.timestamp3, it.timestamp4) }
            .filterNotNull()
            .sortedBy { dateFormat.parse(it)!!.time }
        val steps = timestamps.map { MapLayerTimeStep(it, ImageResolution.LOW_RES, type, type.toParam()) }
        return ImageLayerInfo(type, steps, timestamps.map { dateFormat.parse(it)!!.time })
    }
}
