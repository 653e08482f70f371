/*
 * Answers consent questions for ad and performance features by reading TCF bit strings and the TC
 * string from default shared preferences and by asking the OneTrust headless SDK. Ad checks go
 * through arePurposeConsentsGiven, which accepts either consent or legitimate interest for each
 * purpose. Group and banner checks go through cached, which keeps results in a shared map only on
 * the main thread. After consent changes, clearConsentCache must be called, or main-thread callers
 * keep seeing the old answers.
 */
package uk.gov.selrara.weather.android.gdpr

import android.content.Context
import android.os.Looper
import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK
import android.preference.PreferenceManager

/**
 * Keyed by group id or "ConsentBanner"; entries stay until clearConsentCache runs.
 */
private var hasConsentCache: MutableMap<String, Boolean> = mutableMapOf()

private const val CONSENT_GIVEN = 1

/**
 * Returns true if consent or legitimate interest has been given for every purpose in the list and false otherwise.
 */
fun arePurposeConsentsGiven(context: Context, vararg purposes: Purpose): Boolean {
    for (purpose: Purpose in purposes) {
        // A single purpose with neither consent nor legitimate interest makes the whole check
        // fail; an empty purpose list returns true.
        if (!isPurposeConsentGiven(context, purpose) && !isPurposeLegitimateInterestGiven(context, purpose)) {
            return false
        }
    }
    return true
}

// Results are only cached when called on the main thread
private fun cached(key: String, callback: () -> Boolean): Boolean = if (Looper.getMainLooper().isCurrentThread) hasConsentCache.getOrPut(key) { callback.invoke() } else callback.invoke()

fun clearConsentCache() {
    hasConsentCache.clear()
}

private fun hasConsent(context: Context, groupId: String): Boolean = cached(groupId) {
    OTPublishersHeadlessSDK(context).getConsentStatusForGroupId(groupId) == CONSENT_GIVEN
}

private fun isBitStringConsentGiven(context: Context, prefKey: String, purpose: Purpose): Boolean {
    val bitString: String? = PreferenceManager.getDefaultSharedPreferences(context).getString(prefKey, "0")
    // Character purpose.number - 1 holds that purpose's flag. For "1101", purpose 3 reads index 2,
    // which is '0', so the result is false. A missing preference gives "0", and a string too short
    // for the number gives '-'; both read as false.
    return (bitString?.getOrNull(purpose.number - 1) ?: '-') == '1'
}

fun isNonPersonalisedAdsConsentGiven(context: Context): Boolean = arePurposeConsentsGiven(
    context,
    Purpose.StoreInformationOnADevice,
    Purpose.UseLimitedDataToSelectAdvertising,
    Purpose.MeasureAdvertisingPerformance,
    Purpose.UnderstandAudiencesThroughStats,
    Purpose.DevelopAndImproveServices,
)

/**
 * Cached under the group id, so main-thread repeats skip the SDK call.
 */
fun isPerformanceConsentGiven(context: Context): Boolean = hasConsent(context, "C0002")

fun isPersonalisedAdsConsentGiven(context: Context): Boolean = arePurposeConsentsGiven(
    context,
    Purpose.StoreInformationOnADevice,
    Purpose.UseLimitedDataToSelectAdvertising,
    Purpose.CreateProfilesForAdvertising,
    Purpose.UseProfilesToSelectAdvertising,
    Purpose.MeasureAdvertisingPerformance,
    Purpose.UnderstandAudiencesThroughStats,
    Purpose.DevelopAndImproveServices,
)

private fun isPurposeConsentGiven(context: Context, purpose: Purpose): Boolean = isBitStringConsentGiven(context, "IABTCF_PurposeConsents", purpose)

private fun isPurposeLegitimateInterestGiven(context: Context, purpose: Purpose): Boolean = isBitStringConsentGiven(context, "IABTCF_PurposeLegitimateInterests", purpose)

fun isTcfStringPresent(context: Context): Boolean = PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", null) != null

/**
 * The banner is needed when no TC string is stored, in which case the SDK is not asked, or when
 * the SDK says it should be shown.
 */
fun needToShowCmpBanner(context: Context): Boolean = cached("ConsentBanner") { !isTcfStringPresent(context) || OTPublishersHeadlessSDK(context).shouldShowBanner() }
