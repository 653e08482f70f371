/*
 * Joins the values' string forms, with the separator between each pair.
 */
package util

object SetUtils {

    @JvmStatic
    fun join(values: Iterable<*>, separator: String): String = values.joinToString(separator)
}
