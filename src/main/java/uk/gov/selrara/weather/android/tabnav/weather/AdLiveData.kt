/*
 * Publishes ad targeting as LiveData by subscribing to each snapshot load handed in. On success
 * the value becomes an AdTarget with the location and with ad data drawn from the hourly time
 * steps or the daily days. Only the current-location card supplies a location. A failed load is
 * ignored and leaves the previous target in place.
 */
package uk.gov.selrara.weather.android.tabnav.weather

import androidx.lifecycle.LiveData
import com.google.common.base.Optional
import io.reactivex.Single
import uk.gov.selrara.weather.android.model.DailySnapshot
import uk.gov.selrara.weather.android.model.HourlySnapshot
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.model.ads.AdData
import uk.gov.selrara.weather.android.model.ads.SnapshotAdData

/** The targeting of the dashboard's ads, taken from the snapshots as they load. */
class AdLiveData : LiveData<AdLiveData.AdTarget?>() {

    class AdTarget(val location: Optional<MetLocation>, val adData: Optional<AdData>)

    /** No snapshot is shown: the ads go untargeted. */
    fun onNoSnapshots() {
        value = AdTarget(Optional.absent(), Optional.absent())
    }

    fun onForecast(forecast: Single<SnapshotResult.SnapshotData>?) = target(Optional.absent(), forecast)

    fun onCurrentLocationForecast(location: MetLocation, forecast: Single<SnapshotResult.SnapshotData>?) =
        target(Optional.of(location), forecast)

    private fun target(location: Optional<MetLocation>, forecast: Single<SnapshotResult.SnapshotData>?) {
        // A null load does nothing; the subscription is not kept, so the value changes whenever
        // the load finishes.
        forecast?.subscribe({ value = AdTarget(location, Optional.fromNullable(adData(it))) }, { })
    }

    /**
     * Any other snapshot kind yields no ad data, which becomes an absent Optional in the target.
     */
    private fun adData(data: SnapshotResult.SnapshotData): AdData? = when (val snapshot = data.snapshot) {
        is HourlySnapshot -> SnapshotAdData.fromHourly(snapshot.days.flatMap { it.timeSteps })
        is DailySnapshot -> SnapshotAdData.fromDaily(snapshot.days)
        else -> null
    }
}
