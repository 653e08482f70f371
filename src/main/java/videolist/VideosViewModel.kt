package videolist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import model.VideoItem
import uk.gov.selrara.weather.android.SelraRaApplication

/** The videos tab's list, loaded from the videos API when the tab first opens; null until then. */
class VideosViewModel : ViewModel() {

    val videos = MutableLiveData<Result<List<VideoItem>>?>()

    private val load = SelraRaApplication.appComponent.videosApi.getVideos()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ videos.value = Result.success(it) }, { videos.value = Result.failure(it) })

    override fun onCleared() = load.dispose()
}
