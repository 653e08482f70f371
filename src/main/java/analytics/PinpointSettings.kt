package analytics

/** What a screen records of the survey invitation it shows (GenericSurveyView). */
interface PinpointSettings {
    /**
     * Each stage the survey view reports maps to one analytics event.
     */
    fun onSurveyShown()
    fun onSurveyDismissed()
    fun onSurveyTaken()
}
