package services

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import uk.gov.selrara.weather.android.model.DailySnapshot
import uk.gov.selrara.weather.android.model.HourlySnapshot
import uk.gov.selrara.weather.android.model.MetResponse
import uk.gov.selrara.weather.android.model.MetSite
import uk.gov.selrara.weather.android.model.regional.RegionalForecast
import uk.gov.selrara.weather.android.model.MountainRegion
import uk.gov.selrara.weather.android.model.warnings.ResponseForecast

/**
 * The forecast data API: the forecast site nearest a position, mountain regions, and the forecast
 * and snapshots that a site's links point to. The dashboard knows it as sites.SiteRepository (a
 * type alias of this interface).
 *
 * The snapshot answers are read by HourlySnapshotTypeAdapter and DailySnapshotTypeAdapter, which
 * the app's Gson must register.
 */
@JvmSuppressWildcards
interface ForecastService {

    @GET("v1/sites")
    fun getSite(
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double,
    ): Single<MetResponse<MetSite>>

    /**
     * The same lookup as [getSite]. Java reaches it as ForecastService.DefaultImpls.fetchSites;
     * Kotlin code should call [getSite], because the Retrofit proxy can't answer this method itself.
     */
    fun fetchSites(latitude: Double, longitude: Double): Single<MetResponse<MetSite>> =
        getSite(latitude, longitude)

    /** The mountain region of a mountain location's geohash, with the url of its forecast page. */
    @GET("v1/mountain-regions/{geohash}")
    fun getMountainRegion(@Path("geohash") geohash: String): Single<MountainRegion>

    /** @param url a site's links.forecastUrl */
    @GET
    fun getForecast(@Url url: String): Single<ResponseForecast>

    /** @param url a site's getOutlookUrl(): the regional text outlook */
    @GET
    fun getRegionalForecast(@Url url: String): Single<RegionalForecast>

    /** @param url a site's links.hourlySnapshotUrl */
    @GET
    fun getHourlySnapshot(@Url url: String): Single<HourlySnapshot>

    /** @param url a site's links.dailySnapshotUrl */
    @GET
    fun getDailySnapshot(@Url url: String): Single<DailySnapshot>

    /**
     * Java reaches fetchSite through ForecastService.Companion.
     */
    companion object {
        // Retrofit needs the trailing slash here so that paths such as v1/sites resolve under this
        // base.
        const val BASE_URL = "https://aggregator.consumer-digital.api.selrara.gov.uk/"

        /** The dashboard's form of the site lookup (SiteRepository.fetchSite(repository, lat, lon)). */
        fun fetchSite(service: ForecastService, latitude: Double, longitude: Double): Single<MetResponse<MetSite>> =
            service.getSite(latitude, longitude)
    }
}
