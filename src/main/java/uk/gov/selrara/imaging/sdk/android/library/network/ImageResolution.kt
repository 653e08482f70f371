package uk.gov.selrara.imaging.sdk.android.library.network

/** The resolution folder of a map layer image's path. */
enum class ImageResolution(private val path: String) {
    LOW_RES("low");

    /**
     * toString gives the folder name, so the constant can go straight into a path.
     */
    override fun toString(): String = path
}
