/*
 * Holds one timestep read by Gson: a timestamp from the JSON key t and two integers f and o whose
 * boxed type lets an absent value stay null instead of becoming zero.
 */
package uk.gov.selrara.weather.android.model;

import com.google.gson.annotations.SerializedName;

public final class SpotTimestep {
    // Field names match the JSON keys.
    private Integer f;
    private Integer o;
    @SerializedName("t")
    private long timestamp;

    public final Integer getF() {
        return this.f;
    }

    public final Integer getO() {
        return this.o;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setF(Integer f) {
        this.f = f;
    }

    public final void setO(Integer o) {
        this.o = o;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
