package uk.gov.selrara.imaging.sdk.android.library;

/**
 * Latitude/longitude bounds in degrees.
 */
public class BoundingBox {

    /**
     * Inverse Web Mercator: tile row ty at zoom z maps to latitude atan(sinh(pi - 2*pi*ty/2^z));
     * ty = 0 gives about 85.05 degrees north.
     */
    static double tileToLatitude(int ty, int zoom) {
        double n = Math.PI - (2.0 * Math.PI * ty) / Math.pow(2.0, zoom);
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    /**
     * Longitude grows linearly with tile column, e.g. tx = 2 at zoom 2 gives 2/4*360-180 = 0.
     */
    static double tileToLongitude(int tx, int zoom) {
        return tx / Math.pow(2.0, zoom) * 360.0 - 180;
    }

    /**
     * North Bound Of The Box
     */
    public double north;
    /**
     * South Bound Of The Box
     */
    public double south;
    /**
     * East Bound Of The Box
     */
    public double east;
    /**
     * West Bound Of The Box
     */
    public double west;

    /**
     *
     * @param x Target Tile X
     * @param y Target Tile Y
     * @param zoom Tile Zoom
     * @return Bounding Box spanning four tiles from the target tile in each direction
     */
    public BoundingBox tile2boundingBox(final int x, final int y, final int zoom)
    {
        // North and west come from the target tile's corner, south and east from the corner four
        // tiles on, so the box covers a 4x4 block.
        BoundingBox bb = new BoundingBox();
        bb.north = tileToLatitude(y, zoom);
        bb.south = tileToLatitude(y + 4, zoom);
        bb.west = tileToLongitude(x, zoom);
        bb.east = tileToLongitude(x + 4, zoom);
        return bb;
    }
}
