package sites

/** The dashboard's name for the forecast data API; it looks sites up with SiteRepository.fetchSite. */
typealias SiteRepository = services.ForecastService
