/*
 * Plain mutable holder of an id, a region and a url string, each read and replaced through its own
 * getter and setter; the class never sets them itself, so each starts null.
 */
package uk.gov.selrara.weather.android.model;

public final class MountainRegion {
    private String id;
    private String region;
    private String url;

    public final String getId() {
        return this.id;
    }

    public final String getRegion() {
        return this.region;
    }

    public final String getUrl() {
        return this.url;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setRegion(String region) {
        this.region = region;
    }

    public final void setUrl(String url) {
        this.url = url;
    }
}
