/*
 * Card that asks the user for an app review or to take a survey, showing a title and up to two
 * buttons whose text and handlers depend on the current ReviewAction. present sets the first
 * action and wires the close button. Picking a follow-up action fades all three text views out;
 * when the last one finishes, FadeOutListener rebuilds the content and fades the views back in.
 * actionPending blocks new selections from the first fade-out until the last fade-in ends. Final
 * choices remove the card from its LinearLayout parent and record the outcome in
 * PreferencesManager, and survey events also go to FeedbackTracker.
 */
package uk.gov.selrara.weather.android.tabnav.weather

import uk.gov.selrara.weather.android.databinding.ViewFeedbackBinding
import analytics.FeedbackTracker
import utils.AccessibilityUtils
import util.DialogBuilder
import preferences.PreferencesManager

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.res.ResourcesCompat

import com.google.common.collect.Lists

import java.util.function.BiConsumer

import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.config.FirebaseSurveyConfig
import uk.gov.selrara.weather.android.config.FirebaseSurveyInfo

class FeedbackView(
    context: Context?,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    /**
     * Current prompt. It stays null until present is called, and while it is null refreshContent
     * changes nothing.
     */
    private var action: ReviewAction? = null
    private val preferences: PreferencesManager = SelraRaApplication.appComponent.preferencesManager
    /**
     * True from a selectAction until FadeInListener sees the last text view settle. While it is
     * true, selectAction returns early.
     */
    private var actionPending = false
    private val binding: ViewFeedbackBinding
    /**
     * Order matters: index 0 is the title, 1 the negative button and 2 the positive button.
     * refreshContent and both fade listeners rely on these positions.
     */
    private val textViews: MutableList<TextView>
    private val feedbackTracker = FeedbackTracker(SelraRaApplication.appComponent.analyticsTracker)

    init {
        binding = ViewFeedbackBinding.inflate(LayoutInflater.from(context), this)
        textViews = Lists.newArrayList(binding.title, binding.negativeButton, binding.positiveButton)
    }

    companion object {
        /**
         * Appended to the feedback email body so the message carries the OS release and device
         * model.
         */
        private val deviceInfo =
            "Android Version: ${Build.VERSION.RELEASE}\nDevice Model: ${Build.MODEL}\nApp Version: 2.46.10"

        private fun onTellUsWhyClick(feedbackView: FeedbackView, view: View) {
            feedbackView.selectAction(ReviewAction.ACTION_TELL_US_WHY)
        }

        private fun onRateAppClick(feedbackView: FeedbackView, view: View) {
            feedbackView.selectAction(ReviewAction.ACTION_RATE_THE_APP)
        }

        private fun onNotNowClick(feedbackView: FeedbackView, view: View) {
            feedbackView.dismissReview()
        }

        private fun onStoreClick(feedbackView: FeedbackView, view: View) {
            feedbackView.openAppStore()
        }

        private fun onNoThanksClick(feedbackView: FeedbackView, view: View) {
            feedbackView.dismissReview()
        }

        private fun onEmailClick(feedbackView: FeedbackView, view: View) {
            feedbackView.sendFeedbackEmail()
        }

        private fun onSurveyClick(feedbackView: FeedbackView, surveyInfo: FirebaseSurveyInfo, view: View) {
            val builder = CustomTabsIntent.Builder()
            // Opens the survey URL in a Custom Tab that shows the page title and uses the white
            // color resource for its toolbar.
            val defaultIntent = builder.setShowTitle(true).setDefaultColorSchemeParams(CustomTabColorSchemeParams.Builder().setToolbarColor(ResourcesCompat.getColor(feedbackView.resources, R.color.white, null)).build()).build()
            defaultIntent.launchUrl(feedbackView.context, Uri.parse(surveyInfo.url))
            // After the launch, the completion is tracked, the card is removed and the survey key
            // is recorded as dismissed in preferences.
            feedbackView.feedbackTracker.trackSurveyCompleted()
            feedbackView.removeFromParent()
            feedbackView.preferences.dismissSurvey(surveyInfo.key)
        }

        private fun onCloseButtonClick(feedbackView: FeedbackView, view: View) {
            feedbackView.dismissReview()
        }

        private fun fadeInView(feedbackView: FeedbackView, textView: TextView, index: Int?) {
            // Each view gets its own FadeInListener carrying its index, so only the last index
            // ends the pending state.
            textView.animate().alpha(1F).setListener(FadeInListener(index, feedbackView))
        }

        private fun fadeOutTextView(feedbackView: FeedbackView, textView: TextView, index: Int) {
            feedbackView.fadeOut(textView, index)
        }
    }

    private fun refreshContent() {
        val button1 = textViews[1]
        val button2 = textViews[2]

        // The close description, button1 and the divider are reset first because the survey branch
        // changes them. Without the reset, a later non-survey prompt would keep them hidden.
        binding.closeButton.contentDescription = "Close app review request"
        button1.visibility = VISIBLE
        binding.buttonDivider.visibility = VISIBLE
        when (action) {
            // Opening question: the negative answer moves to ACTION_TELL_US_WHY and the positive
            // one to ACTION_RATE_THE_APP, both through selectAction's fade cycle.
            ReviewAction.ACTION_ENJOYING_THE_APP -> {
                binding.title.text = resources.getString(R.string.feedback_title_enjoying_the_app)
                button1.text = resources.getString(R.string.feedback_button_no_enjoying_app)
                button2.text = resources.getString(R.string.feedback_button_yes_enjoying_app)
                button1.setOnClickListener { v -> onTellUsWhyClick(this, v) }
                button2.setOnClickListener { v -> onRateAppClick(this, v) }
            }
            ReviewAction.ACTION_RATE_THE_APP -> {
                binding.title.text = resources.getString(R.string.feedback_title_rate_the_app)
                button1.text = resources.getString(R.string.feedback_button_not_now)
                button2.text = resources.getString(R.string.feedback_button_open_app_store)
                // Both buttons here end the flow. Not-now dismisses the card as a review, and the
                // store button goes to openAppStore.
                button1.setOnClickListener { v -> onNotNowClick(this, v) }
                button2.setOnClickListener { v -> onStoreClick(this, v) }
            }
            ReviewAction.ACTION_TELL_US_WHY -> {
                binding.title.text = resources.getString(R.string.feedback_title_tell_us_why)
                button1.text = resources.getString(R.string.feedback_tell_us_why_no_thanks)
                button2.text = resources.getString(R.string.feedback_tell_us_why_send_feedback)
                button1.setOnClickListener { v -> onNoThanksClick(this, v) }
                button2.setOnClickListener { v -> onEmailClick(this, v) }
            }
            ReviewAction.ACTION_SURVEY -> {
                // The config is read once, when the content is built, and that same object is
                // passed to the survey click handler.
                val config = FirebaseSurveyConfig.current()
                binding.closeButton.contentDescription = "Close survey request"
                binding.title.text = resources.getString(R.string.feedback_title_survey)
                button2.text = resources.getString(R.string.feedback_take_survey)
                button2.setOnClickListener { v -> onSurveyClick(this, config, v) }
                // Surveys use only the positive button, so the negative button and its divider are
                // hidden. Each rebuild for this action is tracked as a survey shown.
                button1.visibility = GONE
                binding.buttonDivider.visibility = GONE
                feedbackTracker.trackSurveyShown()
            }
            null -> {}
        }
    }

    private fun startFadeIn() {
        forEachTextView(textViews) { textView, index -> fadeInView(this, textView, index) }
    }

    private fun fadeOut(textView: TextView, index: Int) {
        textView.animate().alpha(0f).setListener(FadeOutListener(index, this))
    }

    private val txtViewSize: Int
        get() = textViews.size

    private fun removeFromParent() {
        // Requires the card's parent to be a LinearLayout. The cast throws for any other parent,
        // or once the card has already been removed and its parent is null.
        val parent = parent as LinearLayout
        parent.removeView(this)
    }

    private fun forEachTextView(list: List<TextView>?, callback: BiConsumer<TextView, Int>) {
        // A null list is treated as nothing to iterate. The callback receives each view together
        // with its index.
        list ?: return
        for (i in list.indices) {
            callback.accept(list[i], i)
        }
    }

    private fun dismissReview() {
        when (action) {
            null -> {
                TODO()
            }
            ReviewAction.ACTION_ENJOYING_THE_APP,
            ReviewAction.ACTION_RATE_THE_APP,
            ReviewAction.ACTION_TELL_US_WHY -> {
                removeFromParent()
                preferences.markReviewed()
                preferences.setReviewPromptCount(0)
            }
            // The dismissal reads the key from the current config, not from the config object
            // captured in refreshContent.
            ReviewAction.ACTION_SURVEY -> {
                feedbackTracker.trackSurveyDismissed()
                preferences.dismissSurvey(FirebaseSurveyConfig.current().key)
                removeFromParent()
            }
        }
    }

    private fun openAppStore() {
        // The card is removed and the review marked before any target is tried, so both happen
        // even if nothing opens. The store-app URI is tried first, then the web store page; only
        // when neither can be handled does the rate-app dialog appear.
        removeFromParent()
        preferences.markReviewed()
        val storeUri = Uri.parse("market://details?id=uk.gov.selrara.weather.android")
        val intentToInApp = Intent(Intent.ACTION_VIEW, storeUri)

        if (AccessibilityUtils.canHandleIntent(context, intentToInApp)) {
            context.startActivity(intentToInApp)
            return
        }

        val browserUri = Uri.parse("https://play.google.com/store/apps/details?id=uk.gov.selrara.weather.android")
        val intentToBrowser = Intent(Intent.ACTION_VIEW, browserUri)

        if (AccessibilityUtils.canHandleIntent(context, intentToBrowser)) {
            context.startActivity(intentToBrowser)
            return
        }

        DialogBuilder.configureRateAppDialog(AlertDialog.Builder(context)).show()
    }

    private fun sendFeedbackEmail() {
        // As in openAppStore, the card is removed and the review marked before the check. If no
        // app handles the mailto intent, the email dialog is shown and no extras are added.
        removeFromParent()
        preferences.markReviewed()
        val emailUri = Uri.fromParts("mailto", "appfeedback@forecast.example", null)
        val emailIntent = Intent(Intent.ACTION_SENDTO, emailUri)

        if (!AccessibilityUtils.canHandleIntent(context, emailIntent)) {
            DialogBuilder.configureEmailDialog(AlertDialog.Builder(context)).show()
            return
        }

        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf("appfeedback@forecast.example"))
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Rate this App feedback")
        // The body leaves blank lines for the user's own text, followed by deviceInfo.
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Feedback:\n\n\n\nYour device and App details to help us:\n-\n$deviceInfo")

        context.startActivity(emailIntent)
    }

    private fun selectAction(action: ReviewAction) {
        // Ignores selections while a fade cycle is running, so repeated taps cannot start
        // overlapping fades.
        if (actionPending) {
            return
        }

        actionPending = true

        if (this.action != action) {
            this.action = action
        }

        // The new content is not shown here. FadeOutListener applies it once the last view has
        // faded out.
        forEachTextView(textViews) { textView, index -> fadeOutTextView(this, textView, index) }
    }

    fun present(action: ReviewAction) {
        this.action = action
        // The close button is wired only here, not in refreshContent, and it always routes to
        // dismissReview for whatever action is current.
        binding.closeButton.setOnClickListener { v -> onCloseButtonClick(this, v) }
        refreshContent()
    }

    /**
     * Clears actionPending when the last text view's fade-in ends or is cancelled. With three
     * views, only position 2 matches txtViewSize - 1.
     */
    private class FadeInListener(val position: Int?, val feedbackView: FeedbackView) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            if (position == feedbackView.txtViewSize - 1) {
                feedbackView.actionPending = false
            }
        }

        override fun onAnimationCancel(animation: Animator) {
            if (position == feedbackView.txtViewSize - 1) {
                feedbackView.actionPending = false
            }
        }
    }

    /**
     * Waits for the last view (position 2 of 3) to finish or cancel its fade-out, then rebuilds
     * the content for the new action and starts the fade-in. Earlier positions do nothing.
     */
    private class FadeOutListener(val position: Int, val feedbackView: FeedbackView) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            if (position == feedbackView.txtViewSize - 1) {
                feedbackView.refreshContent()
                feedbackView.startFadeIn()
            }
        }

        override fun onAnimationCancel(animation: Animator) {
            if (position == feedbackView.txtViewSize - 1) {
                feedbackView.refreshContent()
                feedbackView.startFadeIn()
            }
        }
    }

    /**
     * Each value selects a title and button set in refreshContent and a dismissal path in
     * dismissReview.
     */
    enum class ReviewAction {
        ACTION_ENJOYING_THE_APP,
        ACTION_TELL_US_WHY,
        ACTION_RATE_THE_APP,
        ACTION_SURVEY
    }
}
