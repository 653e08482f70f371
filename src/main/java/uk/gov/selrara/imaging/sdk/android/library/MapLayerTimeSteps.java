/*
 * Holds one fixed time step of a map layer: a step name, a timestamp, an image resolution and,
 * when the five-argument constructor is used, a short/long label and a model run start time. The
 * getters turn these into strings, with a default of "long" for the label and the shared
 * DateFormats timestamp format for the run start time.
 */
package uk.gov.selrara.imaging.sdk.android.library;

import java.text.DateFormat;
import java.util.Date;

import dates.DateFormats;

import uk.gov.selrara.imaging.sdk.android.library.network.ImageResolution;

public class MapLayerTimeSteps {

    private final String stepName;
    private final Date timeStamp;

    private final ImageResolution imageResolution;

    private final String shortLong;

    private final Date modelRunStartTime;

    public MapLayerTimeSteps(String stepName, Date timeStamp, ImageResolution imageResolution) {
        this.stepName = stepName;
        this.timeStamp = timeStamp;
        this.imageResolution = imageResolution;
        // The three-argument form leaves both optional values null, so getShortLong reports "long"
        // and getTimeStampString returns null.
        this.shortLong = null;
        this.modelRunStartTime = null;
    }

    public MapLayerTimeSteps(String stepName, Date timeStamp, ImageResolution imageResolution,String shortLong, Date modelRunStartTime) {
        this.stepName = stepName;
        this.timeStamp = timeStamp;
        this.imageResolution = imageResolution;
        this.shortLong = shortLong;
        this.modelRunStartTime = modelRunStartTime;
    }

    public String getImageResolution(){
        return this.imageResolution.toString();
    }

    public String getShortLong() {
        return shortLong == null ? "long" : shortLong;
    }

    public String getStepName() {
        return this.stepName;
    }
    public String getTimeStampString() {
        DateFormat sdf = DateFormats.getTimeStampFormat();
        String timeStampString = null;
        // The string comes from modelRunStartTime, not timeStamp, so it stays null whenever no run
        // start time was given.
        if (this.modelRunStartTime != null){
            timeStampString = sdf.format(modelRunStartTime);
        }
        return timeStampString;
    }
}
