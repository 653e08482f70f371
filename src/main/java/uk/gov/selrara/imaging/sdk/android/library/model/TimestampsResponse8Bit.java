/*
 * Gson fills the list from the JSON "metadata" array; it stays null when that key is absent.
 */
package uk.gov.selrara.imaging.sdk.android.library.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimestampsResponse8Bit {

    @SerializedName("metadata")
    private List<Image8Bit> image8Bits;

    public List<Image8Bit> getImage8Bits() {
        return image8Bits;
    }

}
