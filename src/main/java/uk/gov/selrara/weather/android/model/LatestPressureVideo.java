/*
 * Holds a record read by Gson, with the JSON key last_updated mapped onto lastUpdated and
 * playlists filled from the key of the same name.
 */
package uk.gov.selrara.weather.android.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class LatestPressureVideo {
    @SerializedName("last_updated")
    private String lastUpdated;
    private ArrayList<String> playlists;

    public final String getLastUpdated() {
        return this.lastUpdated;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show up in this object.
     */
    public final ArrayList<String> getPlaylists() {
        return this.playlists;
    }

    public final void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public final void setPlaylists(ArrayList<String> playlists) {
        this.playlists = playlists;
    }
}
