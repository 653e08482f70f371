/*
 * Holds a named point with latitude, longitude, two zoom values and four series of readings,
 * filled field by field by Gson or through setters. Gson maps the JSON key wind_direction onto
 * windDirection. The other fields take the JSON keys of the same name.
 */
package uk.gov.selrara.weather.android.model;

import com.google.gson.annotations.SerializedName;

public final class SpotData {
    private double lat;
    private double lng;
    private String name;
    /**
     * Keeps the underscore spelling because Gson matches this field to its JSON key by name.
     */
    private int obs_zoom;
    private int zoom;
    /**
     * Each series starts as an empty array rather than null, so until a setter or the deserializer
     * replaces it a reader gets length zero; boxed Double lets single entries be null.
     */
    private Double[] temperature = new Double[0];
    private Double[] wind = new Double[0];
    private Double[] gust = new Double[0];
    @SerializedName("wind_direction")
    private Double[] windDirection = new Double[0];

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this object.
     */
    public final Double[] getGust() {
        return this.gust;
    }

    public final double getLat() {
        return this.lat;
    }

    public final double getLng() {
        return this.lng;
    }

    public final String getName() {
        return this.name;
    }

    public final int getObs_zoom() {
        return this.obs_zoom;
    }

    public final Double[] getTemperature() {
        return this.temperature;
    }

    public final Double[] getWind() {
        return this.wind;
    }

    public final Double[] getWindDirection() {
        return this.windDirection;
    }

    public final int getZoom() {
        return this.zoom;
    }

    public final void setGust(Double[] gust) {
        this.gust = gust;
    }

    public final void setLat(double lat) {
        this.lat = lat;
    }

    public final void setLng(double lng) {
        this.lng = lng;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setObs_zoom(int obs_zoom) {
        this.obs_zoom = obs_zoom;
    }

    public final void setTemperature(Double[] temperature) {
        this.temperature = temperature;
    }

    public final void setWind(Double[] wind) {
        this.wind = wind;
    }

    public final void setWindDirection(Double[] windDirection) {
        this.windDirection = windDirection;
    }

    public final void setZoom(int zoom) {
        this.zoom = zoom;
    }
}
