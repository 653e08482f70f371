package api

import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.model.NearbyLocation
import uk.gov.selrara.weather.android.model.RegionalText

/**
 * The mobile app data API: location search, nearby beaches and the long-range texts. The search
 * answer is read by SearchTypeAdapter, which the app's Gson must register for List<MetLocation>.
 */
@JvmSuppressWildcards
interface BaseApi {

    /**
     * Up to [limit] locations whose name, or a word of it, starts with [query]. Each filter
     * "exclude-TYPE" leaves out locations of that type (such as "regions" or "countries").
     */
    @GET("locations")
    fun searchLocations(
        @Query("search") query: String,
        @Query("limit") limit: Int,
        @Query("filter") vararg filters: String,
    ): Single<List<MetLocation>>

    /** The beaches near a position, nearest first, without one at the position itself. */
    @GET("nearby-beaches")
    fun getNearbyBeaches(
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double,
    ): Single<List<NearbyLocation>>

    /** A long-range text by id: "uk-6-15" (days 6 to 15) or "uk-16-30" (days 16 to 30). */
    @GET("regional-texts/{id}")
    fun getRegionalText(@Path("id") id: String): Single<RegionalText>

    companion object {
        // Retrofit needs the trailing slash so that relative paths such as "locations" resolve
        // under v1/mobile-app. Each vararg filter is sent as its own repeated "filter" query
        // parameter.
        const val BASE_URL = "https://data.consumer-digital.api.selrara.gov.uk/v1/mobile-app/"
    }
}
