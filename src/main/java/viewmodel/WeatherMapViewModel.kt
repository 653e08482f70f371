package viewmodel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import logging.AppLogger
import uk.gov.selrara.imaging.sdk.android.library.ImageLayerInfo
import uk.gov.selrara.imaging.sdk.android.library.model.MapLayerType
import uk.gov.selrara.imaging.sdk.android.library.network.LayerMetaDataApiCallback
import uk.gov.selrara.imaging.sdk.android.library.network.LayerMetaDataNetworkManagerImpl
import uk.gov.selrara.weather.android.SelraRaApplication

/**
 * The weather map's state: the chosen layer (rainfall until one is chosen), its time steps from the
 * map layer API, and the image of the step shown.
 */
class WeatherMapViewModel : ViewModel(), LayerMetaDataApiCallback {

    enum class LoadingState { LOADING, LOADED, OFFLINE, ERROR }

    val layerSelection = MutableLiveData<MapLayerType?>(MapLayerType.RAINFALL_FORECAST)
    val loadingState = MutableLiveData<LoadingState>()
    /** The time steps of the chosen layer. */
    val mapData = MutableLiveData<ImageLayerInfo>()
    /** The timestamp of the step shown and its image. */
    val layerImage = MutableLiveData<Pair<String, Bitmap>>()

    private val network = LayerMetaDataNetworkManagerImpl(this, SelraRaApplication.appComponent.okHttpClient)
    private val layerObserver = Observer<MapLayerType?> { reloadLayer() }
    /** The step last asked for: an image of an earlier one that comes after it is dropped. */
    @Volatile private var wantedStep: String? = null

    init {
        layerSelection.observeForever(layerObserver)
    }

    override fun onCleared() = layerSelection.removeObserver(layerObserver)

    /** Loads the time steps of the chosen layer again. */
    fun reloadLayer() {
        val type = layerSelection.value ?: return
        loadingState.value = LoadingState.LOADING
        network.get8BitTimestamps(type)
    }

    /** Loads the image of the step at [position] of the layer's steps. */
    fun showStep(position: Int) {
        val info = mapData.value ?: return
        val step = info.mapLayerTimesSteps.getOrNull(position)?.stepName ?: return
        wantedStep = step
        network.get8BitImage(info.type, step)
    }

    override fun onTimestampsLoaded(info: ImageLayerInfo, layerType: MapLayerType) {
        // An answer for a layer that is no longer chosen is dropped.
        if (layerType != layerSelection.value) return
        mapData.postValue(info)
        loadingState.postValue(LoadingState.LOADED)
    }

    override fun onTimestampError(isNetworkError: Boolean, message: String?, cause: Throwable?) {
        AppLogger.warn("Map layer time steps failed: %s", message)
        loadingState.postValue(if (isNetworkError) LoadingState.OFFLINE else LoadingState.ERROR)
    }

    override fun onImageLoaded(imageByteArray: ByteArray, layerType: MapLayerType, timestamp: String) {
        if (layerType != layerSelection.value || timestamp != wantedStep) return
        BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.size)?.let { layerImage.postValue(timestamp to it) }
    }

    override fun onImageError(isNetworkError: Boolean, message: String?, cause: Throwable?) {
        AppLogger.warn("Map layer image failed: %s", message)
    }
}
