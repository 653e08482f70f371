package items

/** A day with warnings in the status list: its time step, its date and its highest warning level. */
class TimeStepItem {
    var index = 0
        private set
    var date = ""
        private set
    var warningLevel: String? = null
        private set

    /**
     * The setters are private, so all three fields change together, only here.
     */
    fun setData(index: Int, date: String, warningLevel: String?) {
        this.index = index
        this.date = date
        this.warningLevel = warningLevel
    }
}
