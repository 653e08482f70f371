package player

/** The player's stored settings: autoplay starts each video as it opens. */
class VideoSettings(val autoPlay: Boolean)
