package utils

object TemperatureFormatter {

    /** "Name, Area, Country" as [name, area]; the area is null when the address has one part. */
    @JvmStatic
    fun splitAddress(address: String): Array<String?> {
        val parts = address.split(",").map { it.trim() }
        return arrayOf(parts[0], parts.getOrNull(1))
    }
}
