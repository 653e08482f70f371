package uk.gov.selrara.weather.android.improverTrial

/** Published on the event bus when the user's trial settings (opt-in, hidden banners) change. */
class ImproverTrialUpdatedEvent
