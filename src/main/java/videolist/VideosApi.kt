package videolist

import api.BaseApi
import io.reactivex.Single
import model.VideoItem
import retrofit2.http.GET

/** The forecast videos, newest first, each with its thumbnail url. */
@JvmSuppressWildcards
interface VideosApi {

    @GET("videos")
    fun getVideos(): Single<List<VideoItem>>

    companion object {
        const val BASE_URL = BaseApi.BASE_URL
    }
}
