/*
 * Shows a short accuracy survey card. The user works through it page by page on a view flipper,
 * and it then posts the rating, location and free-text reason to a survey endpoint. The card stays
 * hidden unless performance consent is given, the survey is enabled and at least six hours have
 * passed since the last completion. Option buttons store a rating and advance. The submit button
 * validates the reason, sends it once, shows the next page, records completion and hides the card
 * after five seconds. The current page and expanded state are kept in the shared preferences
 * manager, so the card resumes where it was left.
 */
package uk.gov.selrara.weather.android.ui.forecast

import uk.gov.selrara.weather.android.databinding.AccuracyMetricCardViewBinding

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.gdpr.isPerformanceConsentGiven
import uk.gov.selrara.weather.android.network.SurveyApi
import uk.gov.selrara.weather.android.ui.common.ExpandablePanelView
import java.net.HttpURLConnection

open class AccuracyMetricCardView constructor(context: Context, attrs: AttributeSet?) : ExpandablePanelView(context, attrs), View.OnClickListener {
    private val binding: AccuracyMetricCardViewBinding
    private val inputMethodManager: InputMethodManager
    /**
     * Set from the tapped option's tag in onClick, and stays 0 until an option is chosen.
     */
    private var rating: Int = 0
    /**
     * Both this and geohash are set by setLocation and force-unwrapped in submitSurvey, so
     * setLocation must be called before the survey is submitted.
     */
    private var locationName: String? = null
    private var geohash: String? = null
    /**
     * Guards submitSurvey against sending twice. It is cleared again on failure so the user can
     * retry.
     */
    var hasAlreadySubmitted = false
    private val preferences = SelraRaApplication.appComponent.preferencesManager
    /**
     * Cleared while a submission is in flight and set back to true when it fails. This view only
     * writes it.
     */
    var enableSoftKeyboard: Boolean = true

    init {
        visibility = View.GONE

        // A card that is shown starts again from the first page, while a hidden card keeps
        // whatever page was stored.
        if (isPerformanceConsentGiven(context) && preferences.isAccuracySurveyEnabled() && isSurveyDue()) {
            visibility = View.VISIBLE
            preferences.setAccuracySurveyPage(0)
        }
        binding = AccuracyMetricCardViewBinding.inflate(LayoutInflater.from(context), this, true)
        inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        binding.submitButton.setOnClickListener(this)
        binding.firstOptionButton.setOnClickListener(this)
        binding.fourthOptionButton.setOnClickListener(this)
        binding.thirdOptionButton.setOnClickListener(this)
        binding.secondOptionButton.setOnClickListener(this)
        binding.fifthOptionButton.setOnClickListener(this)
        binding.reasonInput.setBackgroundResource(R.drawable.rounded_corner_button_border_as_text)
        binding.reasonInput.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Re-checks the whole trimmed text on each edit. A valid text restores the normal
            // label colour and border, while isValidReason applies the error styling itself when
            // it fails.
            override fun afterTextChanged(editable: Editable?) {
                if (isValidReason(binding.reasonInput.text.toString().trim())) {
                    binding.reasonLabel.setTextColor(context.getColor(R.color.mo_color_accessible_black))
                    binding.reasonInput.setBackgroundResource(R.drawable.rounded_corner_button_border_as_text)
                } else {
                    binding.reasonLabel.clearAnimation()
                }
            }

        })
        // Restores the saved page. This runs after the page may have been reset to 0 above.
        binding.viewFlipper.displayedChild = preferences.getAccuracySurveyPage()
    }

    private fun setSurveyExpanded(expanded: Boolean) {
        preferences.setAccuracySurveyExpanded(expanded)
    }

    private fun hide() {
        visibility = View.GONE
    }

    private fun ignoreDialogClick(dialog: DialogInterface, which: Int) {
    }
    
    fun isSurveyDue(): Boolean
    {
        val lastCompleted = preferences.getAccuracySurveyLastCompleted()
        val diff = System.currentTimeMillis() - lastCompleted
        // The threshold is 6 × 60 × 60 × 1000 = 21,600,000 ms, which is six hours. A negative
        // difference, where the stored time is ahead of the clock, also counts as due.
        return diff > 6 * 60 * 60 * 1000 || diff < 0
    }

    /**
     * The dialog cannot be cancelled, so the user must press its button to dismiss it.
     */
    fun showConnectionError() {
        AlertDialog.Builder(context)
                .setTitle("Connection error")
                .setMessage("Please make sure you’re connected to the internet and try again.")
                .setCancelable(false)
                .setPositiveButton("ok") { dialog, which -> ignoreDialogClick(dialog, which) }
                .show()
    }

    fun submitSurvey() {
        // The flag is set before the request is queued, so a second tap cannot enqueue a
        // duplicate.
        if (hasAlreadySubmitted) {
            return
        }
        hasAlreadySubmitted = true

        val retrofit = Retrofit.Builder()
                .baseUrl("https://data.consumer-digital.api.selrara.gov.uk/v1/mobile-app/")
                .client(SelraRaApplication.appComponent.okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        val api = retrofit.create(SurveyApi::class.java)


        val call = api.submitSurvey(
                SurveyApi.SurveyResponseBody(
                        rating = rating,
                        location = locationName!!,
                        geohash = geohash!!,
                        feedback = binding.reasonInput.text.toString().trim()
                ))

        // A 200 response needs no action. Any other code, or a transport failure, shows the error
        // dialog on the main thread and re-enables submission and the soft keyboard.
        call.enqueue(object : Callback<Void> {

            override fun onFailure(call: Call<Void>, t: Throwable) {
                Handler(Looper.getMainLooper()).post {
                    showConnectionError()
                    hasAlreadySubmitted = false;
                    this@AccuracyMetricCardView.enableSoftKeyboard = true
                }
            }

            override fun onResponse(call: Call<Void>, response: Response<Void>) {
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    Handler(Looper.getMainLooper()).post {
                        showConnectionError()
                        hasAlreadySubmitted = false;
                        this@AccuracyMetricCardView.enableSoftKeyboard = true
                    }
                }
            }
        })
    }

    override fun onClick(view: View) {
        // An untagged view counts as 0. Tags above 999 belong to option buttons: a tag of 1004
        // gives rating 4 and advances one page.
        val setting = if (view.tag == null) 0 else view.tag.toString().toInt()

        if (setting > 999) {
            rating = setting - 1000
            binding.viewFlipper.showNext()
        } else if (view.id == 2131362877) // submit button
        {
            val message = binding.reasonInput.text.toString().trim()
            if (isValidReason(message)) {
                // The keyboard is hidden and the request queued before the flipper advances and
                // completion is recorded. The card then hides itself 5000 ms later.
                inputMethodManager.hideSoftInputFromWindow(binding.reasonInput.windowToken, 0)
                this.enableSoftKeyboard = false
                submitSurvey()
                setChevronVisibility(View.GONE)
                binding.viewFlipper.showNext()
                resetState()
                postDelayed(Runnable { hide() }, 5000)
            }
        }

        // Stores the displayed page after every click, so a recreated card reopens on it.
        preferences.setAccuracySurveyPage(binding.viewFlipper.displayedChild)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Restores the saved expanded state and saves each later expand or collapse.
        expanded = preferences.isAccuracySurveyExpanded()

        onExpandCollapse = { setSurveyExpanded(it) }
    }

    public fun resetState() {
        // Stores page 2, marks the survey completed (which starts the six-hour wait checked by
        // isSurveyDue) and collapses the card.
        preferences.setAccuracySurveyPage(2)
        preferences.markAccuracySurveyCompleted()
        preferences.setAccuracySurveyExpanded(false)
    }

    fun setLocation(locationName: String, geohash: String) {
        this.locationName = locationName
        this.geohash = geohash
    }

    /**
     * Any email address or phone number found anywhere in the text fails the check. Besides
     * returning false, a match turns the label and border to the error style and shakes the label.
     */
    public open fun isValidReason(reason: String): Boolean {
        // Text containing an email address or a phone number is rejected.
        val matcher = Patterns.EMAIL_ADDRESS.matcher(reason)
        val phoneNumberMatcher = Patterns.PHONE.matcher(reason)
        if (matcher.find() || phoneNumberMatcher.find()) {
            binding.reasonLabel.setTextColor(context.getColor(R.color.mo_color_inputbox_hint_error))
            binding.reasonInput.setBackgroundResource(R.drawable.rounded_corner_button_border_error)

            val shake = AnimationUtils.loadAnimation(context, R.anim.shake)
            binding.reasonLabel.startAnimation(shake)
            return false
        }
        return true
    }

}
