/*
 * Shows a debug screen that lists build, device, consent and notification details as one block of
 * text, plus a button that opens ColorSchemeDebugActivity. onCreate must inject dependencies
 * first, so that oneTrustSDK is set before its domain info is parsed with Gson into
 * OneTrustDomainInfo. The parsed versions then join values from Build, the display metrics,
 * PinpointSettings and shared preferences in the text.
 */
package uk.gov.selrara.weather.android.controllers.settings

import uk.gov.selrara.weather.android.databinding.DebugBinding
import playstore.PlayStoreChecker
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import javax.inject.Inject
import android.preference.PreferenceManager
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.gdpr.OneTrustSDK
import uk.gov.selrara.weather.android.notifications.PinpointSettings

class DebugActivity : AppCompatActivity() {

    /**
     * Gson maps only the ScriptVersion and PublishVersion keys of the domain info JSON into these
     * fields and skips any other keys.
     */
    data class OneTrustDomainInfo(
        @SerializedName("ScriptVersion")
        val scriptVersion: String,

        @SerializedName("PublishVersion")
        val publishVersion: String
    )

    /**
     * Filled by component.inject at the start of onCreate.
     */
    @Inject
    lateinit var oneTrustSDK: OneTrustSDK

    private lateinit var binding: DebugBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before oneTrustSDK is read below, or the lateinit access throws.
        SelraRaApplication.instance.component.inject(this)

        binding = DebugBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        val toolbar = binding.toolbarDebug
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // The JSON is taken from the toString form of domainInfo.
        val info = Gson().fromJson(
            oneTrustSDK.domainInfo.toString(), OneTrustDomainInfo::class.java
        )

        // trimIndent strips the common leading indentation so that each line starts flush. Every
        // value is read once, here, and changes only when the activity is created again. The
        // consent line reads IABTCF_TCString from the default shared preferences and shows an
        // empty string when that key is absent.
        val debugInfo = """
            App Version: 2461000
            Git Hash: f53dbc3f8
            Android Version: ${Build.VERSION.RELEASE}
            Android SDK Version: ${Build.VERSION.SDK_INT}
            Play Store: ${if (PlayStoreChecker.isFromPlayStore(this@DebugActivity)) "Yes" else "No"}
            OneTrust SDK version 202408.1.0
            OneTrust Script version ${info.scriptVersion}
            OneTrust Publish version ${info.publishVersion}
            Model: ${Build.MODEL}
            Device: ${Build.DEVICE}
            Environment: prod
            Screen ${resources.displayMetrics.widthPixels}px x ${resources.displayMetrics.heightPixels}px (${resources.displayMetrics.densityDpi} DPI)
            Font Scale ${resources.configuration.fontScale} ×
            Pinpoint eId: ${PinpointSettings.getEndpointId()}
            Pinpoint appId: ${PinpointSettings.getAppId()}
            Pinpoint tags: ${PinpointSettings.getTags()}
            Pinpoint config updated: ${SelraRaApplication.appComponent.preferencesManager.pinpointConfigUpdated}
            TCF Consent String: ${PreferenceManager.getDefaultSharedPreferences(this).getString("IABTCF_TCString", "")}
            """.trimIndent()

        // The whole report goes into a single text view.
        binding.debugInfo.text = debugInfo

        binding.colorSchemeButton.setOnClickListener {
            ColorSchemeDebugActivity.start(this)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // As on the color screen, every item is reported as handled and only the up arrow acts.
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return true
    }

    companion object {
        fun start(activity: Activity) {
            // Launched with no extras, since everything it shows is gathered in onCreate.
            activity.startActivity(Intent(activity, DebugActivity::class.java))
        }
    }
}
