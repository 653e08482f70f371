package warnings

import androidx.lifecycle.LiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import logging.AppLogger
import result.Result
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.model.warnings.Warnings
import uk.gov.selrara.weather.android.model.warnings.WarningsParams
import util.WarningsLoadResult

/** The warnings in force across the UK (the feed [id]), loaded while observed. */
class WarningsLiveData(private val id: String) : LiveData<WarningsLoadResult>() {
    private var load: Disposable? = null

    override fun onActive() {
        load = SelraRaApplication.appComponent.warningsService.fetchActive(WarningsParams())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ value = Result.Success(it) }, {
                AppLogger.warn("Warnings %s failed: %s", id, it.message)
                value = Result.Failure<Warnings, Throwable>(it)
            })
    }

    override fun onInactive() {
        load?.dispose()
    }
}
