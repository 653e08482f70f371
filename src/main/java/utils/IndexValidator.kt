package utils

/** Whether a forecast index (such as air quality, 1 to 10) was given. */
object IndexValidator {
    /**
     * Null and any value of zero or less count as not given.
     */
    @JvmStatic
    fun isPresent(index: Double?): Boolean = index != null && index > 0
}
