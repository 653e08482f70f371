/*
 * Sets up a home-screen widget: the widget id comes from the launching intent and is handed to the
 * view model, whose location names, selected index and location state are mirrored into a
 * checkable list and a status view. The location button walks a permission ladder chosen by
 * Android version, asking through rationale dialogs or sending the user to app settings once
 * asking has already happened. Permission results come back through onRequestPermissionsResult and
 * re-enter the same ladder. finishWithResult alone returns RESULT_OK: it pushes the forecast to
 * the widget updater, broadcasts a refresh and passes back the widget id.
 */
package uk.gov.selrara.weather.android.widgets.controllers

import widgetupdate.WidgetUpdater
import uk.gov.selrara.weather.android.databinding.ListItemCheckableBinding
import uk.gov.selrara.weather.android.databinding.WidgetConfigBinding
import util.DialogBuilder
import viewmodel.LocationState
import viewmodel.WidgetConfigViewModel
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.widget.CheckedTextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import logging.AppLogger
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.controllers.search.SearchActivity
import uk.gov.selrara.weather.android.injection.modules.WidgetModule
import uk.gov.selrara.weather.android.widgets.WidgetRefreshBroadcastReceiver
import permissions.PermissionHelper

@SuppressLint("SetTextI18n")
class WidgetConfigActivity : AppCompatActivity() {
    @JvmField
    @Inject
    var permissions: PermissionHelper? = null
    @JvmField
    @Inject
    var widgetUpdater: WidgetUpdater? = null
    /**
     * Remembers whether location permission was already requested, which decides between the
     * rationale dialog and the settings dialog below.
     */
    private val preferences = SelraRaApplication.appComponent.widgetPreferences

    private lateinit var viewModel: WidgetConfigViewModel
    private lateinit var binding: WidgetConfigBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection has to run before anything else, because permissions and widgetUpdater are
        // force-unwrapped later in this class.
        SelraRaApplication.instance.component.plus(
            WidgetModule(this)
        ).inject(this)

        binding = WidgetConfigBinding.inflate(layoutInflater)
        viewModel = ViewModelProvider(this).get(WidgetConfigViewModel::class.java)
        viewModel.attach(this)

        viewModel.selectedIndex.observe(this) {
            updateCheckedItem(it)
        }

        viewModel.locationNames.observe(this) {
            populateLocationList(it)
        }

        viewModel.locationState.observe(this) {
            bindLocationState(it)
        }

        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        binding.useLocationButton.setOnClickListener {
            requestLocationPermissions()
        }
        binding.searchButton.setOnClickListener {
            SearchActivity.launch(this)
        }

        // With no extras, loadWidget is never called; with extras but no id, it receives
        // INVALID_APPWIDGET_ID.
        intent.extras?.apply {
            val appWidgetId = getInt(
                AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID
            )
            viewModel.loadWidget(appWidgetId, this@WidgetConfigActivity)
        }
    }

    /**
     * Every child whose position differs from index is unchecked, so an index outside the list,
     * such as -1, leaves nothing checked; children that are not CheckedTextView are skipped.
     */
    private fun updateCheckedItem(index: Int) {
        for (childIndex in 0 until binding.locationList.childCount) {
            (binding.locationList.getChildAt(childIndex) as? CheckedTextView)
                ?.run {
                    isChecked = childIndex == index
                }
        }
    }

    /**
     * A null array keeps the current list. Otherwise the list is rebuilt, and the checkmark is
     * taken from selectedIndex's current value, so a selection made before the names arrived still
     * shows.
     */
    private fun populateLocationList(locationNames: Array<String>?) {
        locationNames ?: return
        val locationViews = locationNames.map { createLocationView(it) }
        binding.locationList.removeAllViews()
        val selectedIndex = viewModel.selectedIndex.value
        locationViews.forEachIndexed { i, it ->
            it.isChecked = selectedIndex != null && selectedIndex == i
            // Each row reports only its position to the view model; the checkmark changes when
            // selectedIndex emits and updateCheckedItem runs.
            it.setOnClickListener { _ ->
                viewModel.selectLocation(i)
            }
            binding.locationList.addView(it)
        }
    }

    private fun createLocationView(name: String) =
        ListItemCheckableBinding.inflate(layoutInflater).root.apply {
            text = name
        }

    private fun bindLocationState(state: LocationState) {
        binding.locationStatus.bind(state)
    }

    private fun requestLocationPermissions() {
        // When useLocation is false or null, no permission is asked for and the button simply
        // confirms the widget.
        if (viewModel.useLocation.value == true) {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> requestPermissionsApi30()
                Build.VERSION.SDK_INT == Build.VERSION_CODES.Q -> requestPermissionsApi29()
                else -> requestFineLocationPermission()
            }
        } else {
            finishWithResult()
        }
    }

    private fun requestFineLocationPermission() {
        if (!permissions!!.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Asked before and no rationale offered is the usual sign that the system will not
            // show the prompt again, so only settings can grant it.
            if (preferences.isLocationPermissionRequested()
                && !permissions!!.shouldShowRationale(Manifest.permission.ACCESS_FINE_LOCATION)
            ) {
                showSettingsDialog()
            } else {
                showRationaleDialog(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        } else {
            finishWithResult()
        }
    }

    /**
     * On Android 10 both fine and background location are needed and are requested together under
     * 32349; the settings check looks at background location only.
     */
    private fun requestPermissionsApi29() {
        val hasFine = permissions!!.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
        val hasBackground =
            permissions!!.hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        if (hasFine && hasBackground) {
            finishWithResult()
        }
        else if (preferences.isLocationPermissionRequested()
            && !permissions!!.shouldShowRationale(
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )) {
            showSettingsDialog()
        }
        else {
            showRationaleDialog(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            )
        }
    }

    /**
     * From Android 11 the foreground permission comes first; once it is granted,
     * onRequestPermissionsResult calls back in here, and background location is asked for
     * separately under 12349 or through settings.
     */
    private fun requestPermissionsApi30() {
        val hasFine = permissions!!.hasLocationPermissions()
        val hasBackground =
            permissions!!.hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        if (!hasFine) {
            // Unlike the older paths, a previous request sends the user to settings even when a
            // rationale could still be shown.
            if (preferences.isLocationPermissionRequested()) {
                showSettingsDialog()
            }
            else {
                showRationaleDialog(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
            }
        }
        else if (!hasBackground) {
            val backgroundRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            )
            if (backgroundRationale) {
                showBackgroundRationaleDialog()
            }
            else {
                showSettingsDialog()
            }
        }
        else {
            finishWithResult()
        }
    }

    private fun showBackgroundRationaleDialog() {
        DialogBuilder.createRationaleDialog(this) { di, _ ->
            di.dismiss()
            // 12349: background location request
            permissions!!.requestPermissions(
                12349,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            )
        }.show()
    }

    /**
     * The request is only sent if the user confirms the dialog; dismissing it any other way leaves
     * the screen as it is.
     */
    private fun showRationaleDialog(vararg types: String) {
        DialogBuilder.createPermissionDialog(this) { di, _ ->
            di.dismiss()
            // 22349: single permission request, 32349: two permissions at once
            val code = if (types.size == 1)
                22349
            else
                32349
            permissions!!.requestPermissions(code, *types)
        }.show()
    }

    /**
     * Opens this app's details page in system settings. Nothing here checks permissions again on
     * return, so the user has to press the button again.
     */
    private fun showSettingsDialog() {
        DialogBuilder.createSettingsDialog(
            AlertDialog.Builder(this)
        ) { _, _ ->
            val intent = Intent()
            intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
        }.show()
    }

    private fun finishWithResult() {
        // An invalid configuration leaves the user on the screen with no message.
        if (!viewModel.isValid)
            return

        // Relies on forecast holding a value whenever isValid is true; a null here throws.
        widgetUpdater!!.update(viewModel.forecast.value!!)
        AppLogger.log(":Widget01:updateWidget")
        applicationContext.sendBroadcast(
            WidgetRefreshBroadcastReceiver.buildRefreshIntent(
                applicationContext,
                viewModel.appWidgetId
            )
        )
        // The widget host expects RESULT_OK together with the widget id to keep the newly placed
        // widget.
        val resultIntent = Intent()
        resultIntent.putExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            viewModel.appWidgetId
        )
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An interrupted request delivers no results and is ignored.
        if (grantResults.isEmpty())
            return

        // For the two-permission request either grant is enough
        val granted =
            if (requestCode == 32349)
                (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        || (grantResults[1] == PackageManager.PERMISSION_GRANTED)
            else
                grantResults[0] == PackageManager.PERMISSION_GRANTED

        if (granted) {
            // A background grant completes the setup. Any other grant is recorded first, so that a
            // later denial leads to settings rather than a new prompt.
            if (requestCode == 12349) {
                finishWithResult()
            }
            else {
                preferences.setLocationPermissionRequested(true)
                // On Android 11 and later, this re-entry goes on to ask for background location;
                // older versions finish at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    requestPermissionsApi30()
                }
                else {
                    finishWithResult()
                }
            }
        }
        else
            preferences.onLocationPermissionDenied()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up arrow behaves exactly like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Result of the location search
            7 -> {
                // A missing result only logs a warning and returns, so the location list is not
                // refreshed in that case.
                val result = SearchActivity.fromIntent(data)
                if (result == null) {
                    AppLogger.warn("No intent data returned from SearchActivity")
                    return
                }
                val location = result.location
                if (location != null) {
                    // The result's location is passed to the view model even when the search
                    // reports that it was not newly saved.
                    viewModel.saveLocation(this, false, result.location)
                }

                if (!result.locationWasSaved) {
                    Toast.makeText(
                        this,
                        "This location is already in your saved locations",
                        Toast.LENGTH_SHORT
                    ).show()
                }

                // Runs for every non-null result, so the list picks up any location the search
                // added.
                viewModel.refreshLocations()
            }
        }
    }

    companion object
}
