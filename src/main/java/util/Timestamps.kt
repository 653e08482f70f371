package util

/**
 * Unlike MillisUtils.isValidMillis, zero and times before 1970 count as set.
 */
object Timestamps {

    /** A timestamp read as Long.MIN_VALUE was missing from the response. */
    @JvmStatic
    fun isSet(millis: Long): Boolean = millis != Long.MIN_VALUE
}
