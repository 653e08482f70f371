package listeners

/** Told of the day tab, or the long-range tab, picked in the forecast's days header. */
interface TabSelectedListener {
    fun onDaySelected(index: Int)
    fun onLongRangeSelected()
}
