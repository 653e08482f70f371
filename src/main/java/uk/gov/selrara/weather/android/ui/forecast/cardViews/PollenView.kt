/*
 * Card that shows a day's pollen level with a key dialog, an optional manage-alerts link and an ad
 * slot. bind first draws the indicator through bindPollen, may start an ad load, then sets the
 * header title, the key button listener and the manage-alerts link. An ad is requested at most
 * once per view: loadAds loads an initial request, and if the AdEventListener reports a custom
 * target, a second request carrying that target is loaded into the same ad view. The app event
 * listener is cleared when the view leaves the window.
 */
package uk.gov.selrara.weather.android.ui.forecast.cardViews

import controller.ForecastView
import uk.gov.selrara.weather.android.databinding.PollenBinding
import utils.DateUtils
import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.cardview.widget.CardView
import java.util.Locale
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.ads.AdEventListener
import uk.gov.selrara.weather.android.ads.AdLoader
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.model.ads.ForecastAdData
import uk.gov.selrara.weather.android.model.day.ForecastDay
import com.google.android.gms.ads.admanager.AdManagerAdRequest

class PollenView(context: Context, attrs: AttributeSet?) : CardView(context, attrs) {

    val binding: PollenBinding = PollenBinding.inflate(LayoutInflater.from(context))

    /**
     * This is only ever set to true within this class, so rebinding the card never starts another
     * initial ad load.
     */
    private var adRequested = false

    init {
        addView(binding.root)
    }

    fun bind(
        forecast: ForecastDay,
        location: MetLocation?,
        weatherAlertsData: ForecastAdData?,
        mTimezone: String?,
        mResources: Resources,
        hideManageAlerts: Boolean,
        loadAds: Boolean?,
        mController: ForecastView
    ) {
        bindPollen(forecast)

        // loadAds must be non-null here. Ads load only when they are enabled, the day has pollen,
        // and no load has been made by this view yet.
        if (loadAds!! && forecast.hasPollen() && !adRequested) {
            loadAds(location, weatherAlertsData)
        }

        //Pollen Title
        val date =  if (DateUtils.isToday(
                forecast.dateInMillis,
                mTimezone
            )
        ) {
            mResources.getString(R.string.today).lowercase(Locale.getDefault())
        } else {
            DateUtils.formatDateInZone(forecast.dateInMillis, mTimezone)!!
        }
        binding.header.title.text = context.getString(R.string.pollen_title)

        //Pollen Dialog onClick listener
        binding.header.keyButton.contentDescription = String.format("Key to %s", context.getString(R.string.pollen_title))
        // The listener captures this day's level and description, so the dialog shows the values
        // from the most recent bind.
        binding.header.keyButton.setOnClickListener { view -> mController.showPollenKey(
            forecast.pollenLevel,
            date,
            forecast.pollenDescription
        ) }

        // Passing null hides the manage-alerts container, and passing a listener shows it.
        if (hideManageAlerts) {
            setManagePollenAlertsOnClickListener(null)
        } else {
            setManagePollenAlertsOnClickListener { view -> mController.managePollenAlerts() }
        }

    }

    fun bindPollen(forecast: ForecastDay){
        if (forecast.hasPollen()) {
            showPollen(forecast.pollenLevel, forecast.pollenDescription)
        } else {
            hidePollen()
        }
    }

    private fun loadAds(location: MetLocation?, weatherAlertsData: ForecastAdData?) {
        // The flag is set before any request is built, so a second bind during loading cannot
        // start a duplicate load.
        adRequested = true
        val adListener = AdEventListener()
        binding.adView.visibility = View.VISIBLE
        binding.adView.adListener = adListener
        binding.adView.appEventListener = adListener
        // When the listener reports a custom target, a new request is built with that target and
        // loaded into this card's ad view.
        adListener.setOnCustomTargetListener {
            loadAdWithListener(location, weatherAlertsData, this, it)
        }
        // The initial request passes null as its custom target.
        AdLoader.buildAdRequest(location, weatherAlertsData, null) {
            renderAdResponse(this, it)
        }

    }

    private fun loadAdWithListener(
        location: MetLocation?,
        weatherAlertsData: ForecastAdData?,
        adCardView: PollenView,
        customTarget: AdEventListener.CustomTarget,
    ) {
        AdLoader.buildAdRequest(location, weatherAlertsData, customTarget) { request ->
            renderAdResult(
                adCardView,
                request
            )
        }
    }

    /**
     * Loads the given request into the ad view of the card that is passed in.
     */
    private fun renderAdResult(adCardView: PollenView, request: AdManagerAdRequest) {
        adCardView.binding.adView
            .loadAd(request)
    }
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Only the app event listener is cleared here. The ad listener set in loadAds stays
        // attached.
        binding.adView.appEventListener = null
    }

    /**
     * Does the same as renderAdResult and is used for the initial request.
     */
    private fun renderAdResponse(weatherCardView: PollenView, request: AdManagerAdRequest) {
        weatherCardView.binding.adView
            .loadAd(request)
    }

    fun setManagePollenAlertsOnClickListener(listener: View.OnClickListener?) {
        // Visibility follows whether a listener is given, so the link is never shown without a
        // click handler.
        binding.manageAlertsContainer.visibility = if (listener != null) View.VISIBLE else View.GONE
        binding.manageAlertsButton.setOnClickListener(listener)
    }

//Private methods

    private fun showPollen(level: String?, description: String?) {
        binding.pollenIndicator.setIndicatorValue(level)
        binding.pollenIndicator.contentDescription =
            binding.pollenIndicator.describeLevel(context.getString(R.string.pollen_indicator))
        //Hide expand icon if no description
        if (TextUtils.isEmpty(description)) {
            binding.header.keyButton.visibility = View.GONE
            binding.pollenIndicator.setOnClickListener(null)
        } else {
            binding.header.keyButton.visibility = View.VISIBLE
        }
    }


    private fun hidePollen() {
        binding.pollenIndicator.reset()
        binding.header.keyButton.visibility = View.GONE
        // This clears the card's own click listener, not the indicator's.
        setOnClickListener(null)
    }

}
