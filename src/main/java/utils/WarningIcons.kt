package utils

object WarningIcons {

    /** The weather types of a warning as one line, such as "Rain, Wind". */
    @JvmStatic
    fun joinTypes(types: List<String>?): String = types.orEmpty().joinToString(", ")
}
