/*
 * Runs when a widget is tapped to refresh its data, optionally after getting a fresh location fix.
 * onCreate reads the widget id and the location flag. Depending on them it either refreshes at
 * once or moves the view model into a location state. An observer on that state sets the status
 * text and either opens the location settings screen or starts location updates. A single location
 * result leads to refreshWidgetData, which asks WidgetUpdater to update the widget, finishes the
 * activity when the update reports back, and always schedules the periodic refresh job.
 */
package uk.gov.selrara.weather.android.widgets

import uk.gov.selrara.weather.android.databinding.ActivityWidgetRefreshBinding

import utils.LocationUtils

import android.Manifest.permission
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.View

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority

import java.lang.ref.WeakReference

import logging.AppLogger

import uk.gov.selrara.weather.android.R

import widgetupdate.WidgetUpdater

class WidgetRefreshActivity: AppCompatActivity() {

    companion object {
        /**
         * Taken from the clock and truncated to Int, keeping only the low 32 bits, so the code may
         * be negative. Calls made at different milliseconds get different codes.
         */
        private fun createRequestCode() = System.currentTimeMillis().toInt() + 1

        /**
         * addParentStack adds the manifest-declared parents below this activity, so going back
         * from it leads there. FLAG_IMMUTABLE fixes the extras. FLAG_CANCEL_CURRENT cancels any
         * existing PendingIntent with the same request code before creating this one.
         */
        fun createPendingIntent(context: Context, widgetId: Int, requiresCurrentLocation: Boolean): PendingIntent {
            val intent = Intent(context, WidgetRefreshActivity::class.java)
            intent.putExtra("widget_id", widgetId)
            intent.putExtra("requires_current_location", requiresCurrentLocation)

            return TaskStackBuilder
                .create(context)
                .addParentStack(WidgetRefreshActivity::class.java)
                .addNextIntent(intent)
                .getPendingIntent(createRequestCode(), PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)!!
        }

        private fun requestRefresh(activity: WidgetRefreshActivity) {
            activity.refreshWidgetData()
        }

        private fun finishActivity(activity: WidgetRefreshActivity, v: View?) {
            activity.finish()
        }

        /**
         * Maps each view-model state onto the screen. A null state throws and Init does nothing.
         * Updating shows the same text as RequestLocationServices.
         */
        private fun applyUiState(binding: ActivityWidgetRefreshBinding, activity: WidgetRefreshActivity, state: RefreshViewModel.State?) {
            when (state) {
                null -> {
                    throw IllegalStateException("State is null!")
                }
                RefreshViewModel.State.Init -> {

                }
                RefreshViewModel.State.RequestLocationServices -> {
                    binding.txtStatus.text = activity.getString(R.string.appwidget_location_wait)
                    activity.settingsLauncher.launch(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                RefreshViewModel.State.WaitingForCurrentLocation -> {
                    binding.txtStatus.text = activity.getString(R.string.appwidget_location_wait_waiting)
                    // Skips the request when a callback is already registered, for example when
                    // LiveData sends the current state again to the observer.
                    if (activity.locationCallback == null) {
                        activity.requestLocationUpdates()
                    }
                }
                RefreshViewModel.State.Updating -> {
                    binding.txtStatus.text = activity.getString(R.string.appwidget_location_wait)
                }
            }
        }

        /**
         * The result code is not read. Only whether location is now enabled decides between
         * starting updates and closing.
         */
        private fun handleLocationResult(activity: WidgetRefreshActivity, result: ActivityResult) {
            if (LocationUtils.isLocationEnabled(activity)) {
                activity.requestLocationUpdates()
            }
            else {
                activity.finish()
            }
        }

        /**
         * The success flag is not used. The activity finishes whichever way the update went, if it
         * has not been collected.
         */
        private fun finishFromReference(reference: WeakReference<WidgetRefreshActivity>, success: Boolean) {
            reference.get()?.finish()
        }
    }

    private lateinit var viewModel: RefreshViewModel
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private var locationCallback: LocationCallback? = null

    /**
     * Registered while the activity is constructed, before onCreate. The Activity Result API
     * requires registration before the activity is started.
     */
    private val settingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleLocationResult(this@WidgetRefreshActivity, result)
    }

    /**
     * -1 when the intent carries no widget id; onCreate treats that as "finish".
     */
    private val widgetId: Int
        get() = intent.getIntExtra("widget_id", -1)

    /**
     * Needs viewModel and fusedLocationClient already set by onCreate. If neither fine nor coarse
     * location permission is granted, it refreshes without a location. Otherwise it asks for one
     * high-accuracy update, with at most one delivery over a ten-second request.
     */
    private fun requestLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without either location permission, refresh straight away.
            refreshWidgetData()
            return
        }
        viewModel.updateState(RefreshViewModel.State.WaitingForCurrentLocation)

        @Suppress("MissingPermission")
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                AppLogger.log("onLocationResult: ${locationResult.lastLocation != null}")
                // A result with a location triggers the refresh; a result without one closes the
                // activity without refreshing.
                if (locationResult.lastLocation != null) {
                    requestRefresh(this@WidgetRefreshActivity)
                } else {
                    finish()
                }
            }
        }
        val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000L)
            .setDurationMillis(10000L)
            .setMaxUpdates(1)
            .setMinUpdateIntervalMillis(1000L)
            .build()
        // Callbacks arrive on the main looper, so they run on the UI thread alongside the
        // activity's own code.
        fusedLocationClient.requestLocationUpdates(request, locationCallback!!, Looper.getMainLooper())
    }

    private fun stopLocationUpdates() {
        locationCallback?.let {
            fusedLocationClient.removeLocationUpdates(it)
        }
        // Clearing the field lets onResume and applyUiState see that no request is active and
        // start a new one.
        locationCallback = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // finish() only schedules the close; the rest of onCreate still runs.
        if (widgetId == -1) {
            finish()
        }

        viewModel = ViewModelProvider(this)[RefreshViewModel::class.java]

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        val binding = ActivityWidgetRefreshBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setSupportActionBar(binding.toolbar)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.title = null
        binding.toolbar.setNavigationOnClickListener {
            finishActivity(this, it)
        }

        // Observing with this lifecycle delivers the current state once the activity is started.
        // It is delivered again each time the activity returns to the started state.
        viewModel.state.observe(this)
        {
            applyUiState(binding, this, it)
        }

        if (intent.getBooleanExtra("requires_current_location", false)) {
            if (LocationUtils.isLocationEnabled(this)) {
                viewModel.updateState(RefreshViewModel.State.WaitingForCurrentLocation)
            } else {
                viewModel.updateState(RefreshViewModel.State.RequestLocationServices)
            }
        } else {
            refreshWidgetData()
        }
    }

    override fun onPause() {
        super.onPause()
        // Always stop updates; onResume restarts them while still waiting for a location.
        stopLocationUpdates()
    }

    override fun onResume() {
        super.onResume()
        if (viewModel.state.value == RefreshViewModel.State.WaitingForCurrentLocation
            && locationCallback == null) {
            requestLocationUpdates()
        }
    }

    /**
     * Marks the state as Updating, then asks WidgetUpdater to refresh this widget. The callback
     * holds only a weak reference, so it can finish the activity only if the activity has not been
     * collected.
     */
    private fun refreshWidgetData() {
        viewModel.updateState(RefreshViewModel.State.Updating)
        val reference = WeakReference(this)

        try {
            AppLogger.log(":Widget01:explicit_refresh:%d", widgetId)
            WidgetUpdater.updateWidget(widgetId, false) {
                    success -> finishFromReference(reference, success)
            }
        } finally {
            // In finally, so the periodic refresh job is scheduled even if updateWidget throws.
            WidgetRefreshJob.schedulePeriodicRefresh(baseContext)
        }
    }
}
