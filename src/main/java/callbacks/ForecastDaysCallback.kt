package callbacks

/** The screen that hosts the forecast's days header (ForecastActivity). */
interface ForecastDaysCallback
