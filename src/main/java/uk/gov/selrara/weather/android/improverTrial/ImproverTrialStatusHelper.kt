package uk.gov.selrara.weather.android.improverTrial

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** The improver trial's settings from remote config. */
object ImproverTrialStatusHelper {

    /**
     * Remote config keys; renaming either stops the app reading the value set under the old name.
     */
    const val STATUS_KEY = "improver_trial_status"
    const val OPT_IN_INFO_KEY = "improver_opt_in_info"

    /** The configured status; none, or one not known, is DISABLED. */
    @JvmStatic
    fun getTrialStatus(): ImproverTrialStatus {
        val state = FirebaseRemoteConfig.getInstance().getString(STATUS_KEY)
        // Exact match: "ACTIVE" in capitals gives DISABLED.
        return ImproverTrialStatus.values().firstOrNull { it.state == state } ?: ImproverTrialStatus.DISABLED
    }

    /** The markdown that tells about the trial on the opt-in screen; empty when none is set. */
    @JvmStatic
    fun getOptInInfoMarkdown(): String = FirebaseRemoteConfig.getInstance().getString(OPT_IN_INFO_KEY)
}
