/*
 * Converts between latitude/longitude and geohash strings. encode halves the longitude and
 * latitude ranges in turn, starting with longitude, and packs every five choices into one base-32
 * character. decodeCell replays those halvings from the characters to recover the cell bounds, and
 * decode returns the cell centre. BASE_32 and the private decode(Char) must stay mirror images,
 * since one maps values to characters and the other maps them back.
 */
package uk.gov.selrara.weather.android.model

import java.math.BigDecimal
import java.math.RoundingMode

object GeoHashUtils {

    class GeoPoint {
        var lat: Double = 0.0
        var lon: Double = 0.0

        fun reset(lat: Double, lon: Double): GeoPoint {
            this.lat = lat
            this.lon = lon
            return this
        }
    }

    /**
     * Digits, then b to z without i, l and o: 32 characters, so a 5-bit value indexes it directly.
     */
    private val BASE_32 = ('0'..'9').plus('b'..'z')
        .minus(listOf('i', 'l', 'o'))
        .toCharArray()
    /**
     * Masks from high bit to low, one for each step within a character.
     */
    private val BITS = intArrayOf(16, 8, 4, 2, 1)
    private const val PRECISION = 9

    @JvmStatic
    @JvmOverloads
    @Suppress("MagicNumber")
    fun decode(geoHash: String?, ret: GeoPoint = GeoPoint()): GeoPoint {
        val cell = decodeCell(geoHash)

        // The cell centre is rounded half-up to four decimal places. A null or empty hash leaves
        // the whole-world cell and gives (0.0, 0.0). The passed point is overwritten and returned.
        return ret.reset(
            (
                BigDecimal.valueOf((cell[0] + cell[1]) / 2)
                    .setScale(4, RoundingMode.HALF_UP)
                )
                .toDouble(),
            (
                BigDecimal.valueOf((cell[2] + cell[3]) / 2)
                    .setScale(4, RoundingMode.HALF_UP)
                )
                .toDouble()
        )
    }

    @JvmStatic
    @JvmOverloads
    fun encode(lat: Double, lon: Double, precision: Int = PRECISION): String {
        val latInterval = doubleArrayOf(-90.0, 90.0)
        val lngInterval = doubleArrayOf(-180.0, 180.0)
        val geohash = StringBuilder()
        var isEven = true
        var bit = 0
        var ch = 0

        // Each pass adds one bit, so every character takes five passes.
        while (geohash.length < precision) {
            var mid: Double? = null
            if (isEven) {
                mid = (lngInterval[0] + lngInterval[1]) / 2
                // A value exactly on the midpoint goes to the lower half, because the test is
                // strict.
                if (lon > mid) {
                    ch = ch or BITS[bit]
                    lngInterval[0] = mid
                } else {
                    lngInterval[1] = mid
                }
            } else {
                mid = (latInterval[0] + latInterval[1]) / 2
                if (lat > mid) {
                    ch = ch or BITS[bit]
                    latInterval[0] = mid
                } else {
                    latInterval[1] = mid
                }
            }

            isEven = !isEven

            // Trace for lat 0, lon 10: lon > 0 gives 1, lat > 0 gives 0, lon > 90 gives 0, lat >
            // -45 gives 1, lon > 45 gives 0. The bits 10010 make 18, so the first character is
            // 'k'.
            if (bit < 4) {
                bit++
            } else {
                geohash.append(BASE_32[ch])
                bit = 0
                ch = 0
            }
        }

        return geohash.toString()
    }

    @Suppress("ComplexMethod", "MagicNumber")
    private fun decode(chr: Char): Int {
        // Upper-case letters, 'a', 'i', 'l' and 'o' throw, so hashes must be lower case.
        return when (chr) {
            '0' -> 0x00
            '1' -> 0x01
            '2' -> 0x02
            '3' -> 0x03
            '4' -> 0x04
            '5' -> 0x05
            '6' -> 0x06
            '7' -> 0x07
            '8' -> 0x08
            '9' -> 0x09
            'b' -> 0x0a
            'c' -> 0x0b
            'd' -> 0x0c
            'e' -> 0x0d
            'f' -> 0x0e
            'g' -> 0x0f

            'h' -> 0x10
            'j' -> 0x11
            'k' -> 0x12
            'm' -> 0x13
            'n' -> 0x14
            'p' -> 0x15
            'q' -> 0x16
            'r' -> 0x17
            's' -> 0x18
            't' -> 0x19
            'u' -> 0x1a
            'v' -> 0x1b
            'w' -> 0x1c
            'x' -> 0x1d
            'y' -> 0x1e
            'z' -> 0x1f
            else -> throw IllegalArgumentException("the character '$chr' is not a valid geohash character")
        }
    }

    @Suppress("NestedBlockDepth")
    private fun decodeCell(geoHash: String?): DoubleArray {
        var isEven = true

        val latInterval = doubleArrayOf(-90.0, 90.0)
        val lngInterval = doubleArrayOf(-180.0, 180.0)

        if (geoHash != null) {
            for (i in geoHash.indices) {
                // Each character supplies five bits. isEven carries over between characters, so
                // the longitude/latitude turns continue where the previous character stopped.
                val cd = decode(geoHash[i])

                for (j in 0 until BITS.size) {
                    if (isEven) {
                        if (cd and BITS[j] != 0) {
                            lngInterval[0] =
                                (lngInterval[0] + lngInterval[1]) / 2
                        } else {
                            lngInterval[1] =
                                (lngInterval[0] + lngInterval[1]) / 2
                        }
                    } else {
                        if (cd and BITS[j] != 0) {
                            latInterval[0] =
                                (latInterval[0] + latInterval[1]) / 2
                        } else {
                            latInterval[1] =
                                (latInterval[0] + latInterval[1]) / 2
                        }
                    }
                    isEven = !isEven
                }
            }
        }

        // The order is latitude min, latitude max, longitude min, longitude max, which decode
        // reads by index.
        return doubleArrayOf(
            latInterval[0],
            latInterval[1],
            lngInterval[0],
            lngInterval[1]
        )
    }
}
