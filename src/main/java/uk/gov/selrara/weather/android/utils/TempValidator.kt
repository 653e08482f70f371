package uk.gov.selrara.weather.android.utils

/**
 * isValid rejects positive infinity too, not only the NEGATIVE_INFINITY blank.
 */
object TempValidator {

    /** A value read from the API is usable unless it is missing, NaN or the NEGATIVE_INFINITY blank. */
    @JvmStatic
    fun isValid(value: Double?): Boolean = value != null && !value.isNaN() && !value.isInfinite()
}
