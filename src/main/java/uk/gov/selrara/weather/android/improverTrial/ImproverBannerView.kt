/*
 * Shows an expandable banner about the improver trial. Its visibility, title and buttons follow
 * the current trial status and the user's opt-in and hide settings. On attach it redraws,
 * subscribes to three EventBus events that each end in updateBanner, and reports a shown event
 * when the banner is visible; on detach it drops every subscription. Hiding stores the choice for
 * the current status and publishes ImproverTrialUpdatedEvent, which makes subscribed banners
 * redraw. The find-out-more and current-data buttons both open the opt-in flow through
 * ImproverTrialNavigator, using a freshly read status.
 */
package uk.gov.selrara.weather.android.improverTrial

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import analytics.AnalyticsTracker
import logging.AppLogger
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.databinding.ImproverBannerBinding
import uk.gov.selrara.weather.android.ui.common.ExpandablePanelView

class ImproverBannerView constructor(context: Context, attrs: AttributeSet?) : ExpandablePanelView(context, attrs) {
    /**
     * Cached status, refreshed only by onTrialStatusChanged; onFindMoreClicked reports this value,
     * while updateBanner reads a fresh one.
     */
    private var trialStatus: ImproverTrialStatus = ImproverTrialStatus.DISABLED
    private val settings = SelraRaApplication.appComponent.userSettings
    private val analytics: AnalyticsTracker = AnalyticsTracker.getInstance()
    private var binding: ImproverBannerBinding

    /**
     * Comes from the view's XML attribute and is the empty string when the attribute is not set.
     */
    private val analyticsPage: String

    init {
        binding = ImproverBannerBinding.inflate(LayoutInflater.from(context))

        trialStatus = ImproverTrialStatusHelper.getTrialStatus()

        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.ImproverBannerView, 0, 0)
        analyticsPage = try {
            // index of the analyticsPage attribute
            a.getString(0) ?: ""
        } finally {
            // Recycling in finally returns the TypedArray even if reading the attribute throws.
            a.recycle()
        }

        // The layout is inflated without a parent, so it is added here as the panel's child.
        addView(binding.root)

        setShowTag(true)
        setTitleFontFamily(R.font.fsemeric_semibold)
        setChevronColor(R.color.token_icon_main_brand)
    }

    private fun openOptInScreen() {
        val status = ImproverTrialStatusHelper.getTrialStatus()
        ImproverTrialNavigator.open(context,  settings.isImproverOptedIn(), status)
    }

    private fun onDataSourceChanged(ev: ImproverDataSourceChangedEvent) {
        AppLogger.log("IMPROVER: PubSubImproverDataSourceChanged to ${(if (ev.isImprover()) "IMPROVER" else "BD1")}")

        updateBanner()
    }

    private fun onTrialStatusChanged(ev: ImproverTrialStatusChangedEvent) {
        trialStatus = ImproverTrialStatusHelper.getTrialStatus()

        AppLogger.log("IMPROVER: PubSubImproverTrialStatusChanged to ${trialStatus.state}")

        updateBanner()
    }

    private fun onTrialUpdated(ev: ImproverTrialUpdatedEvent) {
        updateBanner()
    }

    /**
     * Each call reads the status afresh. If the banner is hidden for that status or the status is
     * DISABLED, the banner is GONE. Otherwise both buttons are first reset to their default
     * labels, listeners and visibility, and the status branch then changes them. This keeps a
     * banner that was last drawn as ACTIVE and opted-in from keeping the current-data label after
     * the status changes.
     */
    private fun updateBanner() {
        val status =  ImproverTrialStatusHelper.getTrialStatus()

        if (settings.isImproverBannerHidden(status) || status == ImproverTrialStatus.DISABLED) {
            visibility = View.GONE
        } else {
            visibility = View.VISIBLE

            // The hide listener captures the status read at this update, so the hide choice is
            // stored against that status.
            binding.hideButton.setOnClickListener { view -> onHideClicked(status, view) }
            binding.findOutMoreButton.setOnClickListener { view -> onFindMoreClicked(view) }

            binding.hideButton.visibility = View.VISIBLE
            binding.hideButton.text = resources.getString(R.string.improver_banner_hide)

            binding.findOutMoreButton.visibility = View.VISIBLE
            binding.findOutMoreButton.text = resources.getString(R.string.improver_banner_improver_button_find_more)

            when (status) {
                // When the user is opted in, find-out-more is removed and the hide button is
                // relabelled and rewired to open the opt-in flow, so in this state the banner
                // offers no hide action.
                ImproverTrialStatus.ACTIVE -> {
                    if ( settings.isImproverOptedIn()) {
                        var title = resources.getString(R.string.improver_banner_title_opted_in)
                        setTitle(title)

                        binding.findOutMoreButton.visibility = View.GONE

                        binding.hideButton.text = resources.getString(R.string.improver_banner_improver_button_current_data)
                        binding.hideButton.setOnClickListener { view -> onCurrentDataClicked(view) }
                    } else {
                        val title = resources.getString(R.string.improver_banner_title_not_opted_in)
                        setTitle(title)

                        binding.findOutMoreButton.text = resources.getString(R.string.improver_banner_improver_button_find_more)
                    }
                }

                ImproverTrialStatus.PAUSED -> {
                    val title = resources.getString(R.string.improver_banner_title_paused)
                    setTitle(title)
                }

                ImproverTrialStatus.IMPROVER_LIVE -> {
                    val title =  resources.getString(R.string.improver_banner_title_improverLive)
                    setTitle(title)
                }

                else -> {
                    // do nothing
                }
            }

            // Every visible redraw leaves the panel collapsed.
            expanded = false
        }
    }

    private fun onHideClicked(status: ImproverTrialStatus, view: View) {
        settings.hideImproverBanner(status)
        // This event reaches this banner's own subscription, so updateBanner runs again and reads
        // the stored hide choice.
        EventBus.publish(ImproverTrialUpdatedEvent())

        analytics.trackBannerHidden(analyticsPage,  status, settings.isImproverOptedIn())
    }

    private fun onFindMoreClicked(view: View) {
        openOptInScreen()

        // Reports the cached trialStatus rather than the status that openOptInScreen just read.
        analytics.trackBannerFindOutMore(trialStatus, settings.isImproverOptedIn())
    }

    private fun onCurrentDataClicked(view: View) {
        openOptInScreen()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        AppLogger.log("IMPROVER: onAttachedToWindow")

        // Drawn before subscribing, so the banner is correct even if no event ever arrives.
        updateBanner()

        // All three subscriptions are keyed by this view, and unsubscribe(this) in
        // onDetachedFromWindow removes them together.
        EventBus.subscribe(this, ImproverDataSourceChangedEvent::class.java, ::onDataSourceChanged)
        EventBus.subscribe(this, ImproverTrialStatusChangedEvent::class.java, ::onTrialStatusChanged)
        EventBus.subscribe(this, ImproverTrialUpdatedEvent::class.java, ::onTrialUpdated)

        val status =  ImproverTrialStatusHelper.getTrialStatus()
        // The same condition as updateBanner's visibility test, so a shown event is reported only
        // when the banner is actually visible.
        if (!settings.isImproverBannerHidden(status) && status != ImproverTrialStatus.DISABLED) {
            analytics.trackBannerShown(analyticsPage, status, settings.isImproverOptedIn())
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        AppLogger.log("IMPROVER: onDetachedFromWindow")
        EventBus.unsubscribe(this)
    }
}
