package services

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Tag
import uk.gov.selrara.weather.android.model.warnings.Warnings
import uk.gov.selrara.weather.android.model.warnings.WarningsParams

/**
 * The warnings feed: GeoJSON read by WarningTypeAdapter, which the app's Gson must register for
 * Warnings. The feed lists every warning of the state asked for; the push details in
 * [WarningsParams] go along as the request's tag (for logging), not to the server.
 */
interface WarningsResponse {

    /** Warnings in force or still to come. */
    @GET("v1/warnings/active")
    fun fetchActive(@Tag params: WarningsParams): Single<Warnings>

    /**
     * The active warnings' GeoJSON as sent, for the map's areas; [cacheControl] may ask for the
     * copy the HTTP cache holds.
     */
    @GET("v1/warnings/active")
    fun fetchActiveGeoJson(@Header("Cache-Control") cacheControl: String?): Single<Response<ResponseBody>>

    /**
     * Same feed for cancelled warnings; params again only tag the request.
     */
    @GET("v1/warnings/cancelled")
    fun fetchCancelled(@Tag params: WarningsParams): Single<Warnings>

    companion object {
        // A host apart from the forecast API's, with the trailing slash Retrofit needs.
        const val BASE_URL = "https://warnings.consumer-digital.api.selrara.gov.uk/"
    }
}
