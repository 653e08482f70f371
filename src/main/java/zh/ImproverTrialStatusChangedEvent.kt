package zh

/** Published on the event bus when the trial's status changes. */
class ImproverTrialStatusChangedEvent
