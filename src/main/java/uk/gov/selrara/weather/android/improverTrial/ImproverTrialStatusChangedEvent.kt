package uk.gov.selrara.weather.android.improverTrial

/** Published on the event bus when the trial's status changes. */
class ImproverTrialStatusChangedEvent
