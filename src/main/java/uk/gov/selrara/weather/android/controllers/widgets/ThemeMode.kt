package uk.gov.selrara.weather.android.controllers.widgets

/** A widget's colours: following the device's night mode, or always light or dark. */
enum class ThemeMode { AUTO, LIGHT, DARK }
