package utils

import java.util.Locale

/** Text helpers. */
object StringUtils {

    /** The first letter upper case and the rest lower case, so AMBER and amber become Amber. */
    @JvmStatic
    fun capitalise(text: String?): String =
        text.orEmpty().lowercase(Locale.UK).replaceFirstChar { it.titlecase(Locale.UK) }

    /**
     * An empty list gives an empty string.
     */
    @JvmStatic
    fun join(parts: List<String>, separator: String): String = parts.joinToString(separator)
}
