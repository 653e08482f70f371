package util

/**
 * Zero, the epoch start that DateStrings.defaultDate parses to, is invalid too.
 */
object MillisUtils {

    /** False for the Long.MIN_VALUE that marks a missing date, and for other times before 1970. */
    @JvmStatic
    fun isValidMillis(millis: Long): Boolean = millis > 0
}
