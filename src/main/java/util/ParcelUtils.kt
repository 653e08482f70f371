package util

import android.os.Parcel

/**
 * Nullable numbers in a Parcel: a presence flag, then the value when there is one.
 */
object ParcelUtils {

    /**
     * Reads must match writes field for field; one wrong flag misaligns every later read.
     */
    @JvmStatic
    fun readNullableDouble(parcel: Parcel): Double? = if (parcel.readInt() == 1) parcel.readDouble() else null

    @JvmStatic
    fun readNullableInt(parcel: Parcel): Int? = if (parcel.readInt() == 1) parcel.readInt() else null

    @JvmStatic
    fun writeNullableDouble(parcel: Parcel, value: Double?) {
        // Flag 1 then the value, or flag 0 and nothing else for null.
        parcel.writeInt(if (value == null) 0 else 1)
        value?.let { parcel.writeDouble(it) }
    }

    @JvmStatic
    fun writeNullableInt(parcel: Parcel, value: Int?) {
        parcel.writeInt(if (value == null) 0 else 1)
        value?.let { parcel.writeInt(it) }
    }
}
