package model

/** One forecast video of the videos list, as the videos API sends it. */
data class VideoItem(
    @JvmField val videoId: String,
    @JvmField val playlistId: String,
    @JvmField val thumbnailUrl: String,
    @JvmField val title: String,
    @JvmField val description: String?
)
