/*
 * Answers consent questions from two sources: IAB TCF values kept in the default
 * SharedPreferences, and group status from the OneTrust headless SDK. The ad checks read
 * per-purpose bit strings and need every listed purpose to have either consent or legitimate
 * interest. The performance check and the banner decision ask the SDK instead.
 */
package uk.gov.selrara.weather.android.gdpr;

import android.content.Context;
import android.preference.PreferenceManager;

import com.onetrust.otpublishers.headless.Public.OTPublishersHeadlessSDK;

import java.util.Arrays;

public final class ConsentStatus {

    /**
     * Status value from getConsentStatusForGroupId that counts as consent.
     */
    private static final int CONSENT_GIVEN = 1;

    private ConsentStatus() {
    }

    //Check that for all streams, either consent OR legitimate interest has been given
    static boolean arePurposeConsentsGiven(Context context, int... purposeNumbers) {
        // allMatch stops at the first purpose that fails and returns true when no purpose numbers
        // are passed.
        return Arrays.stream(purposeNumbers)
                .mapToObj(purposeNumber -> {
                    return isPurposeConsentGiven(context, purposeNumber) ||
                            isPurposeLegitimateInterestGiven(context, purposeNumber);
                })
                .allMatch(isConsentGiven -> isConsentGiven);
    }

    private static boolean hasConsent(Context context, String groupId) {
        // A new SDK instance is created on every call.
        OTPublishersHeadlessSDK sdkInstance = new OTPublishersHeadlessSDK(context);
        int status = sdkInstance.getConsentStatusForGroupId(groupId);
        return status == CONSENT_GIVEN;
    }

    private static boolean isBitStringConsentGiven(Context context, String key, int purposeNumber) {
        try {
            // A missing key reads as "0", so purpose 1 is false and higher purposes fall into the
            // catch below.
            String willingStreams =
                    PreferenceManager.getDefaultSharedPreferences(context).getString(key, "0");

            // Purposes are 1-based, e.g. purpose 3 reads index 2, so "1101" gives false.
            return willingStreams.charAt(purposeNumber - 1) == '1';
        } catch (IndexOutOfBoundsException iobe) {
            // The stored bit string is shorter than the purpose number
            return false;
        }
    }

    public static boolean isNonPersonalisedAdsConsentGiven(Context context) {
        return arePurposeConsentsGiven(context, 1, 2, 7, 9, 10);
    }

    public static boolean isPerformanceConsentGiven(Context context) {
        //C0002 is performance cookies
        return hasConsent(context, "C0002");
    }

    public static boolean isPersonalisedAdsConsentGiven(Context context) {
        // Same as the non-personalised check, plus purposes 3 and 4.
        return arePurposeConsentsGiven(context, 1, 2, 3, 4, 7, 9, 10);
    }

    private static boolean isPurposeConsentGiven(Context context, int purposeNumber) {
        return isBitStringConsentGiven(context, "IABTCF_PurposeConsents", purposeNumber);
    }

    private static boolean isPurposeLegitimateInterestGiven(Context context, int purposeNumber) {
        return isBitStringConsentGiven(context, "IABTCF_PurposeLegitimateInterests", purposeNumber);
    }

    public static boolean isTcfStringPresent(Context context) {
        // Only checks that the string is present; its content is not read.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_TCString", null) != null;
    }

    public static boolean needToShowCmpBanner(Context context) {
        // With no TC string the banner is needed at once and the SDK is not asked.
        return !isTcfStringPresent(context) || new OTPublishersHeadlessSDK(context).shouldShowBanner();
    }
}
