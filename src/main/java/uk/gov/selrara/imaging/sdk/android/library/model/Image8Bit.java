/*
 * Carries four timestamp strings of one metadata entry, filled by Gson through
 * TimestampsResponse8Bit; any key absent from the JSON leaves its field null.
 */
package uk.gov.selrara.imaging.sdk.android.library.model;

public class Image8Bit {

    private String timestamp1;
    private String timestamp2;
    private String timestamp3;
    private String timestamp4;

    public String getTimestamp1() {
        return timestamp1;
    }
    public String getTimestamp2() {
        return timestamp2;
    }
    public String getTimestamp3() {
        return timestamp3;
    }
    public String getTimestamp4() {
        return timestamp4;
    }
}
