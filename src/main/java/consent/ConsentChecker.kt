package consent

import android.content.Context

/**
 * A service whose data collection follows the user's consent: check turns it on or off from the
 * consent stored now.
 */
interface ConsentChecker {
    /**
     * Called again whenever consent may have changed, so it must be fine to repeat.
     */
    fun check(context: Context)
}
