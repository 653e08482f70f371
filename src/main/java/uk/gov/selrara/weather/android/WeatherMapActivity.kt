/*
 * Opens a map screen centred on coordinates passed through the launching intent. launch stores
 * latitude and longitude as double extras, and onCreate reads them back into cameraTarget, a
 * LiveData that observers of this activity can follow.
 */
package uk.gov.selrara.weather.android

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import org.maplibre.android.geometry.LatLng
import uk.gov.selrara.weather.android.gdpr.CmpLaunchingActivity

class WeatherMapActivity : CmpLaunchingActivity() {
    val cameraTarget = MutableLiveData<LatLng>()

	companion object {
		@JvmStatic
		fun launch(activity: Activity, latitude: Double, longitude: Double) {
			val intent = Intent(activity, WeatherMapActivity::class.java)
			intent.putExtra("latitude", latitude)
			intent.putExtra("longitude", longitude)
			activity.startActivity(intent)
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		SelraRaApplication.instance.component.injectConsent(this)
		setContentView(2131558458)
		// A missing extra becomes negative infinity, a value no real coordinate can take.
		cameraTarget.setValue(LatLng(intent.getDoubleExtra("latitude", Double.NEGATIVE_INFINITY),
												 intent.getDoubleExtra("longitude", Double.NEGATIVE_INFINITY)))
	}
}
