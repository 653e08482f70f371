package uk.gov.selrara.weather.android.tabnav.weather

import io.reactivex.Single
import java.util.Optional

/** A snapshot card's pending load. */
object SnapshotRequest {

    /** [loader] brings the snapshot (the same answer is replayed to every subscriber); [warnings] are the location's. */
    class SnapshotLoad(val loader: Single<SnapshotResult.SnapshotData>?, val warnings: Optional<WarningData.WarningsPair>) {
        /** The snapshot for the ads' targeting. */
        val forecast get() = loader
    }
}
