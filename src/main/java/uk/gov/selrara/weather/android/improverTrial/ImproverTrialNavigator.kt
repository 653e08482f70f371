package uk.gov.selrara.weather.android.improverTrial

import android.content.Context

/** Opens the trial screen that fits: opting out for a user in the running trial, else the trial's info and opt-in. */
object ImproverTrialNavigator {

    @JvmStatic
    fun open(context: Context, optedIn: Boolean, status: ImproverTrialStatus) {
        // An opted-in user sees the opt-in screen, not opt-out, while the trial is disabled,
        // paused or improver-live.
        if (optedIn && status == ImproverTrialStatus.ACTIVE) {
            ImproverTrialOptOutActivity.start(context)
        } else {
            ImproverTrialOptInActivity.start(context)
        }
    }
}
