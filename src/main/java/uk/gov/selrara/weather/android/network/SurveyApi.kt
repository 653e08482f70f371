/*
 * Declares a Retrofit POST to "survey-submit" carrying a survey rating, location, geohash and
 * feedback, with no response body expected.
 */
package uk.gov.selrara.weather.android.network

import androidx.annotation.Keep
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

internal interface SurveyApi {
    @POST("survey-submit")
    fun submitSurvey(@Body reqBody: SurveyResponseBody): Call<Void>

    @Keep
    data class SurveyResponseBody(
        val rating: Int,
        val location: String,
        val geohash: String,
        val feedback: String
    ) {
        // These fixed values sit outside the constructor, so data-class equals, hashCode and copy
        // ignore them.
        val platform = "Android"
        val version = "2.46.10"
        val ab_test_experiment_name = "IMPROVER"
        val ab_test_group = "B"
    }
}
