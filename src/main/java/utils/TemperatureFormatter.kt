package utils

object TemperatureFormatter {

    /** "Name, Area, Country" as [name, area]; the area is null when the address has one part. */
    @JvmStatic
    fun splitAddress(address: String): Array<String?> {
        // Text without a comma still splits into one part, so parts[0] always exists; a third part
        // and any after it are dropped.
        val parts = address.split(",").map { it.trim() }
        return arrayOf(parts[0], parts.getOrNull(1))
    }

    /** A temperature as a whole number of degrees, such as "12°"; "-" when not given. */
    @JvmStatic
    fun formatTemperature(celsius: Double?, fahrenheit: Boolean): String =
        if (celsius == null) "-" else "${Math.round(if (fahrenheit) celsius * 9 / 5 + 32 else celsius)}°"

    /** As [formatTemperature], with the unit: "12°C". */
    @JvmStatic
    fun formatTemperatureWithUnit(celsius: Double?, fahrenheit: Boolean): String =
        if (celsius == null) "-" else formatTemperature(celsius, fahrenheit) + if (fahrenheit) "F" else "C"

    /** An outlook text, its temperatures ("12 Celsius") given in Fahrenheit when asked. */
    @JvmStatic
    fun formatOutlook(text: String?, fahrenheit: Boolean): String {
        if (text == null) return ""
        // Celsius text is returned unchanged.
        if (!fahrenheit) return text
        // Only whole numbers followed by " Celsius" change: "-3 Celsius" becomes "27 Fahrenheit"
        // (-3 * 9 / 5 + 32 = 26.6, rounded).
        return Regex("(-?\\d+) Celsius").replace(text) { "${Math.round(it.groupValues[1].toDouble() * 9 / 5 + 32)} Fahrenheit" }
    }

    /** A distance in kilometres as miles, to one decimal place, such as "1.2". */
    @JvmStatic
    fun convertDistance(km: Double): String = String.format(java.util.Locale.UK, "%.1f", km * 0.621371)
}
