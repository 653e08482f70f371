package dates

import java.util.Date

/**
 * The first ten characters of the UTC format, so the day is the UTC day.
 */
object DateFormatter {

    /** A stable day string, such as 2024-05-01, used in keys. */
    @JvmStatic
    fun format(date: Date): String = DateFormats.getFormat().format(date).substring(0, 10)
}
