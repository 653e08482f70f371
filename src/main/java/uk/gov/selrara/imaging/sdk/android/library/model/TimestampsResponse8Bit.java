package uk.gov.selrara.imaging.sdk.android.library.model;

import hb.c_2;

import java.util.List;

public class TimestampsResponse8Bit {

    /**
     * The JSON key "metadata" is what fills this list.
     */
    @c_2("metadata")
    private List<Image8Bit> image8Bits;

    public List<Image8Bit> getImage8Bits() {
        return image8Bits;
    }

}
