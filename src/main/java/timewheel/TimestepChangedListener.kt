package timewheel

/** Told when the thumb wheel moves to another time step, and when it comes to rest on one. */
interface TimestepChangedListener {
    /**
     * Called for each step passed while moving. step may be null.
     */
    fun onTimestepChanged(position: Int, step: Long?)

    fun onTimestepSettled(position: Int, step: Long?)
}
