package display

/** Shows a 16-point compass direction, such as "SW"; null hides it. */
interface WindDirectionDisplay {
    /**
     * Called on each bind, so it must reset a cell reused from another time step.
     */
    fun setDirection(direction: String?)
}
