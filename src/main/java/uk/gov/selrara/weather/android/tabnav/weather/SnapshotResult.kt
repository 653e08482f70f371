package uk.gov.selrara.weather.android.tabnav.weather

import uk.gov.selrara.weather.android.model.Snapshot

/** A loaded snapshot card. */
object SnapshotResult {

    /** [snapshot] is an HourlySnapshot or a DailySnapshot; [title] its summary for the cells. */
    class SnapshotData(val snapshot: Snapshot, val title: String)
}
