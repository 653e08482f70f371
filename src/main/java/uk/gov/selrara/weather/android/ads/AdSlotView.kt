/*
 * Wraps an ad view in a frame that shows a placeholder image until an ad loads, and loads that ad
 * only once the frame comes within half a screen of the window. A caller binds a location and ad
 * data with bind or bindWithTarget. After layout, onScrollChanged checks whether the slot is on
 * screen and, if no request has been made, asks AdLoader to build one whose callback loads the ad.
 * The load listener then switches the slot between showAd and showPlaceholder, and refreshAd
 * clears the requested flag so the next check loads again. The ad-free preference is checked at
 * each entry point and hides the whole slot.
 */
package uk.gov.selrara.weather.android.ads

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.doOnLayout
import androidx.core.view.updateLayoutParams
import callbacks.AdLoadListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdView
import logging.AppLogger
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.billing.BillingFlow
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.model.ads.AdData
import util.AdControls

/**
 * Frame around an AdManagerAdView that shows a placeholder image until the ad has loaded.
 */
@SuppressLint("VisibleForTests")
class AdSlotView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), ViewTreeObserver.OnScrollChangedListener {
    private val preferencesManager = SelraRaApplication.appComponent.preferencesManager
    private val adListener = AdEventListener()
    private val loadListener: AdLoadListener
    private val adView = AdManagerAdView(context)
    private val placeholderImage: ImageView
    private val adContainer: ViewGroup
    private val closeButton: ImageButton
    private val infoLayout: LinearLayout?
    private val infoLabel: TextView?
    private val footerView: View?
    private val dividerView: View?
    private val adSize: AdSize

    private var location: MetLocation? = null
    private var adData: AdData? = null
    private var target: String? = null
    /**
     * Set only inside the request-builder callback, so it stays false until a request is built,
     * and each scroll check before then calls loadAd again; refreshAd resets it.
     */
    private var adRequested = false
    /**
     * Holds the last on-screen result, used only to log changes between checks.
     */
    private var adVisible = false

    /**
     * Zero means not yet read; isOnScreen fills both values from the display on its first call and
     * keeps them after that.
     */
    private var screenWidth = 0
    private var screenHeight = 0

    init {
        // Index 0 holds the ad size string, 1 the ad unit id and 2 whether to use the rotation
        // layout (default true); the size and unit are required, and a missing one throws at its
        // !! below.
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.AdSlotView, 0, 0)
        try {
            val rotation = a.getBoolean(2, true)
            val layout = if (rotation) R.layout.ad_slot_rotation else R.layout.ad_slot

            // With attachToRoot set to true the layout is added to this frame; the info, label,
            // footer and divider views may be absent from a layout, hence nullable.
            val v = LayoutInflater.from(context).inflate(layout, this, true)
            placeholderImage = v.findViewById(R.id.ad_placeholder_image)
            adContainer = v.findViewById(R.id.ad_container)
            closeButton = findViewById(R.id.ad_close_button)
            infoLayout  = v.findViewById(R.id.ad_info_layout )
            infoLabel   = v.findViewById(R.id.ad_info_label)
            footerView  = v.findViewById(R.id.ad_footer      )
            dividerView = v.findViewById(R.id.ad_divider)

            val adSizeStr = a.getString(0)!!
            adSize = parse(adSizeStr)
            adView.setAdSize(adSize)

            val adUnit = a.getString(1)!!
            adView.setAdUnitId(adUnit)
            // When the listener reports a custom target, the ad is loaded again with that target,
            // without checking adRequested.
            adListener.setOnCustomTargetListener {
                AppLogger.debug("##ADS## Loading with custom target")
                loadAd(it)
            }

            // Show the info box only with the link handler for medium rectangle.
            if (adSize == AdSize.MEDIUM_RECTANGLE) {
                infoLayout?.visibility = VISIBLE
                infoLabel?.visibility = VISIBLE
                infoLabel?.setOnClickListener { v -> openBillingFlow(context, v) }
            }

            // Kept in a field so that onAttachedToWindow can set it again after
            // onDetachedFromWindow has cleared it.
            loadListener = object : AdLoadListener() {
                override fun onAdLoaded() {
                    AppLogger.debug("##ADS## Loaded OK " + adView.adUnitId)
                    showAd()
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    AppLogger.warn("##ADS## Ad failed to load (" + error.code + ") " + adView.adUnitId)
                    showPlaceholder()
                }
            }
            adListener.setLoadListener(loadListener)
            adView.adListener = adListener
            adView.appEventListener = adListener

            // Resize the placeholder to fit the ad size.
            val widthPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, adView.adSize!!.width.toFloat(), resources.displayMetrics
            )
            // applyDimension multiplies dp by the screen density: a 300x250 dp medium rectangle at
            // density 2.0 gives a 600x500 px placeholder, and the info layout gets the same width.
            val heightPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, adView.adSize!!.height.toFloat(), resources.displayMetrics
            )
            placeholderImage.updateLayoutParams {
                width  = widthPx.toInt()
                height = heightPx.toInt()
            }
            if (infoLayout != null) {
                infoLayout.layoutParams?.width  = widthPx.toInt()
            }
            // The frame is the node that accessibility services see, while the ad view and its
            // children take no focus and are hidden from accessibility.
            adView.focusable = NOT_FOCUSABLE
            adView.descendantFocusability = FOCUS_BLOCK_DESCENDANTS
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
            adView.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
            // Index 0 puts the ad view beneath the container's other children.
            adContainer.addView(adView, 0)
            adView.updateLayoutParams {
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            // The slot starts on the placeholder, and only the load callback moves it to the ad.
            showPlaceholder()
            updateVisibility()
        } finally {
            a.recycle()
        }
    }

    private val isOnScreen: Boolean
        get() {
            if (screenWidth == 0 || screenHeight == 0) {
                val windowManager = context.getSystemService(
                    Context.WINDOW_SERVICE) as WindowManager
                val display = windowManager.defaultDisplay
                val size = Point()
                display.getSize(size)
                screenWidth  = size.x
                screenHeight = size.y
            }
            // The margin around the window is half the screen width sideways and half the screen
            // height up and down.
            val marginX = screenWidth / 2
            val marginY = screenHeight / 2

            val topLeft = intArrayOf(-1, -1)
            // Filled with the view's left and top in window coordinates.
            getLocationInWindow(topLeft)

            // The slot counts as on screen while any part lies within half a screen outside the
            // window. With a 2000 px tall screen, the margin is 1000 px, so a slot whose top
            // is at y = 2900 still loads.
            if (topLeft[0] + width + marginX < 0 ||
                topLeft[1] + height + marginY < 0 ||
                topLeft[0] - marginX > screenWidth ||
                topLeft[1] - marginY > screenHeight)
                return false

            return true
        }

    private fun loadAd(target: AdEventListener.CustomTarget?) {
        updateVisibility()
        // An ad-free user returns here after updateVisibility has already hidden the slot, so no
        // request is built.
        if (preferencesManager.isAdFree()) {
            return
        }

        AppLogger.debug("##ADS## Loading ad " + adView.adUnitId)
        // The request is built asynchronously, and the ad loads from its callback; without consent
        // there is none, and the slot asks again on the next check.
        AdLoader.buildAdRequest(location, adData, target) { adRequest ->
            adRequested = true
            // The flag is set before loadAd, so scroll checks made while the ad loads do not
            // request it again.
            adView.loadAd(adRequest)
        }
    }

    private fun showAd() {
        placeholderImage.visibility = GONE
        adView.visibility = VISIBLE
        // The close button and its listener are set only when either control is enabled; otherwise
        // they stay hidden, as showPlaceholder left them.
        if (AdControls.isCloseEnabled(context) || AdControls.isInfoEnabled(context)) {
            infoLayout?.visibility = VISIBLE
            footerView?.visibility = VISIBLE
            dividerView?.visibility = VISIBLE
            closeButton.visibility = VISIBLE
            closeButton.setOnClickListener(OnClickListener { v -> onCloseClicked(v) })
        }
    }

    private fun showPlaceholder() {
        placeholderImage.visibility = VISIBLE
        adView.visibility           = GONE

        closeButton.visibility = GONE

        // Clearing the listener leaves the hidden button with no handler until showAd sets one
        // again.
        closeButton.setOnClickListener(null)

        footerView?.visibility = GONE
        dividerView?.visibility = GONE
    }

    private fun showCategoryIcon() {
        // Only medium rectangles that have a target show an icon.
        if (adView.adSize!! != AdSize.MEDIUM_RECTANGLE) return
        val icon = target ?: return
        // With target "Beaches" only the mountain icon is added; with "mountain" or "Summits" only
        // the beach icon; any other target adds both and one is picked at random. The list is
        // never empty.
        val randomIcons = ArrayList<Int>()
        if (icon != "Beaches"  ) randomIcons.add(R.drawable.ic_beach_float_green_30dp )
        if (icon != "mountain" && icon != "Summits")
                                 randomIcons.add(R.drawable.ic_mountain_float_green_30dp)

        adView.visibility           = View.GONE
        placeholderImage.visibility = View.VISIBLE
        placeholderImage.setImageDrawable(ResourcesCompat.getDrawable(
            resources, randomIcons.random(), context.theme))
    }

    private fun updateVisibility() {
        if (preferencesManager.isAdFree()) {
            // Hiding the frame hides the placeholder and the ad together.
            setVisibility(GONE)
            return
        }
        setVisibility(VISIBLE)
    }

    fun refreshAd() {
        if (preferencesManager.isAdFree()) {
            return
        }

        // Only a slot that has built a request is refreshed: the flag is cleared, and
        // onScrollChanged loads again at once if the slot is on screen, or on a later scroll
        // otherwise.
        if (adRequested) {
            AppLogger.debug("##ADS## Refreshing ad " + adView.adUnitId + " (not loading yet)")
            adRequested = false
            onScrollChanged()
        }
    }

    fun bind(location: MetLocation?, data: AdData?) {
        bindWithTarget(location, data, null)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listeners released on detach are set again, so a reattached slot still shows its
        // ads, its failures and its custom targets.
        adView.appEventListener = adListener
        adListener.setLoadListener(loadListener)
        // Scroll checks run only while the slot is attached to a window.
        viewTreeObserver.addOnScrollChangedListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The listeners are released on detach and set again on attach.
        adView.appEventListener = null
        adListener.setLoadListener(null)
        viewTreeObserver.removeOnScrollChangedListener(this)
    }

    override fun onScrollChanged() {
        if (preferencesManager.isAdFree()) {
            return
        }

        // Each scroll event recomputes the on-screen test; an on-screen slot without a built
        // request starts a load.
        val newVisibility = isOnScreen
        if (newVisibility != adVisible) {
            val newVisibilityString = if (newVisibility) "VISIBLE" else "INVISIBLE"
            AppLogger.debug("##ADS## Ad ${adView.adUnitId} is now $newVisibilityString")
        }
        adVisible = newVisibility
        if (adVisible && !adRequested) {
            // Loads started here never carry a custom target; those come only through the listener
            // set in init.
            loadAd(target = null)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Regaining focus re-reads the ad-free preference, so a change made while the window
            // was unfocused shows or hides the slot.
            updateVisibility()
        }
    }

    fun bindWithTarget(location: MetLocation?, data: AdData?, target: String?) {
        this.location = location
        this.adData   = data
        this.target   = target
        AppLogger.debug("##ADS## Location is " + target)

        updateVisibility()
        // When the user is not ad-free and ad serving is off, the slot shows a category icon and
        // no check is scheduled here, though scroll events still call onScrollChanged while it is
        // attached.
        if (preferencesManager.isAdFree() || AdLoader.isAdServingEnabled()) {
            // Check the on-screen state once per bind, once layout has given the view a size (at
            // once when it has one).
            doOnLayout { onScrollChanged() }
        } else {
            // Show a category image instead of an ad.
            showCategoryIcon()
        }
    }

    private fun openBillingFlow(context: Context, view: View) {
        // The view's context must be an Activity; any other context makes the cast throw.
        BillingFlow.launch(context as Activity)
    }

    private fun onCloseClicked(view: View) {
        showPlaceholder()
        // Only a banner also hides its info layout on close; other sizes keep it visible.
        if (adSize == AdSize.BANNER) {
            infoLayout?.visibility = GONE
        }
    }

    companion object {
        /**
         * Named sizes map to the library's constants, and any other string is read as width x
         * height in dp.
         */
        fun parse(adSizeString: String): AdSize = when (adSizeString) {
            "BANNER"           -> AdSize.BANNER
            "LARGE_BANNER"     -> AdSize.LARGE_BANNER
            "MEDIUM_RECTANGLE" -> AdSize.MEDIUM_RECTANGLE
            "FULL_BANNER"      -> AdSize.FULL_BANNER
            "WIDE_SKYSCRAPER"  -> AdSize.WIDE_SKYSCRAPER
            else -> {
                val parts = adSizeString.split('x')
                assert(parts.count() == 2)
                // "320x50" becomes AdSize(320, 50); a part that is not an integer makes toInt
                // throw NumberFormatException.
                AdSize(parts[0].toInt(), parts[1].toInt()) // supports e.g. 200x100
            }
        }
    }
}
