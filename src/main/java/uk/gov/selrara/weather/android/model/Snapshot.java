/*
 * Base type for snapshot data that by default records the wall-clock millisecond time at which the
 * object was created, which a setter can overwrite.
 */
package uk.gov.selrara.weather.android.model;

public abstract class Snapshot {
    private long apiResponseTime = System.currentTimeMillis();

    public final long getApiResponseTime() {
        return this.apiResponseTime;
    }

    public final void setApiResponseTime(long apiResponseTime) {
        this.apiResponseTime = apiResponseTime;
    }
}
