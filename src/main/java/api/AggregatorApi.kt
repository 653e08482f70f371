package api

/** The search screen's name for the forecast data API (getSite, getMountainRegion). */
typealias AggregatorApi = services.ForecastService
