/*
 * Shows a card offering a survey described by a FirebaseSurveyInfo, and hides the card when the
 * survey is disabled or its key was dismissed earlier. bindSurvey chooses the visibility, sets the
 * optional title, reports the showing to analytics and wires the two buttons to companion
 * handlers. Both handlers hide the card and store the survey key as dismissed through the shared
 * PreferencesManager, so a later bindSurvey with the same key keeps it hidden. Taking the survey
 * also opens its URL in a custom tab.
 */
package uk.gov.selrara.weather.android.survey

import analytics.PinpointSettings
import uk.gov.selrara.weather.android.databinding.GenericSurveyBinding
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import preferences.PreferencesManager
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.config.FirebaseSurveyInfo

/**
 * A customisable survey view.
 */
class GenericSurveyView(context: Context, attrs: AttributeSet?) : CardView(context, attrs) {

    /**
     * Read by bindSurvey and written by both click handlers, so dismissal state is shared per
     * survey key.
     */
    val preferencesManager: PreferencesManager =
        SelraRaApplication.appComponent.preferencesManager
    private var binding: GenericSurveyBinding = GenericSurveyBinding.inflate(
        LayoutInflater.from(context)
    )

    init {
        // The single-argument inflate does not attach the layout, so it is added to the card here.
        addView(binding.root)
    }

    fun bindSurvey(survey: FirebaseSurveyInfo, analytics: PinpointSettings) {
        // Either condition hides the card before analytics runs, so onSurveyShown fires only for
        // surveys that are displayed.
        if (!survey.enabled || preferencesManager.isSurveyDismissed(survey.key)) {
            visibility = GONE
            return
        }

        visibility = VISIBLE
        val title = survey.title
        // A null title leaves the layout's existing text in place.
        if (title != null) {
            binding.title.text = title
        }
        // Sent on every bind that reaches this point, so binding a visible survey again reports it
        // again.
        analytics.onSurveyShown()

        // Control accessibility delegate
        ViewCompat.setAccessibilityDelegate(binding.takeSurvey, LinkAccessibilityDelegate())

        // Set survey actions
        binding.dismiss.setOnClickListener { onDismissClicked(analytics, this, survey, it) }
        binding.takeSurvey.setOnClickListener { onTakeSurveyClicked(analytics, this, survey, it) }

        // The == true test treats null like false. A non-interactive survey stays visible and has
        // already been reported as shown, but it cannot be dismissed from here.
        if (survey.isNonInteractive == true) {
            // The survey doesn't require user interaction, so hide its buttons.
            binding.dismiss.visibility = GONE
            binding.takeSurvey.visibility = GONE
        }
    }

    companion object {

        private fun onDismissClicked(
                analytics: PinpointSettings,
                surveyView: GenericSurveyView,
                surveyInfo: FirebaseSurveyInfo,
                clickedView: View
        ) {
            analytics.onSurveyDismissed()
            surveyView.visibility = GONE
            surveyView.preferencesManager.dismissSurvey(surveyInfo.key)
        }

        private fun onTakeSurveyClicked(
                analytics: PinpointSettings,
                surveyView: GenericSurveyView,
                surveyInfo: FirebaseSurveyInfo,
                clickedView: View
        ) {
            analytics.onSurveyTaken()

            // Record that we have interacted with the survey in some way.
            surveyView.visibility = GONE
            // Taking the survey is stored the same way as dismissing it, so the card will not come
            // back for this key.
            surveyView.preferencesManager.dismissSurvey(surveyInfo.key)

            // Open the survey in a custom tab
            val customTabsIntent = CustomTabsIntent.Builder()
                    .setShowTitle(true)
                    .setDefaultColorSchemeParams(
                            CustomTabColorSchemeParams.Builder()
                                    .setToolbarColor(
                                            ResourcesCompat.getColor(surveyView.resources, 2131100711, null)
                                    )
                                    .build()
                    )
                    .build()
            // The dismissal is saved before this call, so the survey stays dismissed even if
            // opening the tab fails.
            customTabsIntent.launchUrl(surveyView.context, Uri.parse(surveyInfo.url))
        }
    }

    /**
     * An AccessibilityDelegate for telling Talkback that this should be treated
     * like a link even though it isn't really.
     */
    private class LinkAccessibilityDelegate : AccessibilityDelegateCompat() {
        override fun onInitializeAccessibilityNodeInfo(
                host: View,
                info: AccessibilityNodeInfoCompat
        ) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            // Keeps the default node info and changes only the role that TalkBack announces.
            info.roleDescription = "Link"
        }
    }
}
