/*
 * EditActivity lists saved locations from EditViewModel through EditAdapter, lets the user drag
 * them into a new order inside a support action mode, and opens the search and forecast screens.
 * Most screen state lives in LiveData on the view model. The activity observes that state and
 * turns it into dialogs, permission requests and view visibility, and writes user actions back
 * into it. A receiver, registered in onResume and unregistered in onPause, passes
 * location-provider changes to updateEditMode, which decides whether the location services dialog
 * shows. Permission and settings results return through onRequestPermissionsResult and
 * onActivityResult and reach the view model as a granted flag.
 */
package uk.gov.selrara.weather.android.ui.edit

import uk.gov.selrara.weather.android.databinding.EditBinding
import util.DialogBuilder
import receivers.ProvidersReceiver
import analytics.Analytics
import utils.PermissionUtils
import preferences.PreferencesManager
import logging.AppLogger
import permissions.PermissionHelper
import uk.gov.selrara.weather.android.RequestCode
import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.controllers.forecast.ForecastActivity
import uk.gov.selrara.weather.android.controllers.search.SearchActivity
import uk.gov.selrara.weather.android.gdpr.CmpLaunchingActivity
import uk.gov.selrara.weather.android.model.MetLocation

class EditActivity : CmpLaunchingActivity() {

    /**
     * Records that a location prompt was shown, and tells requestLocationPermission whether the
     * rationale path applies.
     */
    private val locationPreferences: PreferencesManager = SelraRaApplication.appComponent.preferencesManager
    private val permissionHelper = PermissionHelper(this)
    private val providersReceiver = ProvidersReceiver()

    private lateinit var binding: EditBinding
    private lateinit var viewModel: EditViewModel
    private lateinit var adapter: EditAdapter
    private lateinit var itemTouchHelper: ItemTouchHelper

    /**
     * Non-null only while the reorder mode is on screen; onActionModeToggled compares it with the
     * requested state so the mode is not started or finished twice.
     */
    private var actionMode: ActionMode? = null
    private val actionModeCallback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            mode.setTitle(R.string.reorder_locations)
            val inflater = layoutInflater
            mode.customView = inflater.inflate(R.layout.edit_action_mode, binding.root, false)
            return true
        }

        // The mode inflates no menu items, so there is nothing to prepare or handle and both
        // report false.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = false

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = false

        override fun onDestroyActionMode(mode: ActionMode) {
            // The flag is cleared while actionMode still holds the mode, so the observer restores
            // the header and toolbar even when the user closes the mode themselves; the reference
            // is dropped afterwards.
            viewModel.actionModeEnabled.value = false
            actionMode = null
        }
    }

    //region Life-cycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        SelraRaApplication.instance
            .component
            .inject(this)

        binding = EditBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        val toolbar = binding.toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackClicked(it) }

        val searchButton = findViewById<Button>(R.id.search_button)
        searchButton.setOnClickListener { onSearchClicked(searchButton, it) }

        // Scoped to this activity, so the same view model and its LiveData survive configuration
        // changes.
        viewModel = ViewModelProvider(this).get(EditViewModel::class.java)

        viewModel.permissionRequest.observe(this, Observer(::onLocationPermissionRequested))
        // The dialog is built once; the observer below shows or cancels this same instance each
        // time locationServicesDialog changes.
        val locationServicesDialog = DialogBuilder.createLocationServicesDialog(AlertDialog.Builder(this), ::onLocationSettingsOpened, ::onLocationSettingsDismissed)
        viewModel.locationServicesDialog.observe(this, Observer { show -> updateLocationServicesDialog(locationServicesDialog, show) })

        adapter = EditAdapter(viewModel)
        viewModel.items.observe(this, Observer(::onItemsChanged))

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.adapter = adapter
        // Drags start only on request: the adapter posts a holder to dragRequests, and onStartDrag
        // hands it to this helper.
        itemTouchHelper = ItemTouchHelper(EditItemTouchCallback(adapter))
        itemTouchHelper.attachToRecyclerView(recyclerView)
        adapter.dragRequests.observe(this, Observer(::onStartDrag))

        // Seeds edit mode from the current provider state; later provider broadcasts go through
        // onEditModeChanged, which allows the dialog to show.
        viewModel.editMode.value = PermissionUtils.isLocationServicesEnabled()
        providersReceiver.setListener { enabled -> onEditModeChanged(enabled) }

        viewModel.actionModeEnabled.observe(this, Observer(::onActionModeToggled))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.edit_activity, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.getItemId() == R.id.reorder) {
            // Only sets the flag; onActionModeToggled starts the action mode and switches the
            // views.
            viewModel.actionModeEnabled.value = true
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()

        registerReceiver(providersReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        // Re-reads provider state on every resume with showDialog false, so returning from
        // settings updates edit mode and hides the dialog rather than reopening it.
        updateEditMode(PermissionUtils.isLocationServicesEnabled(), false)
    }

    override fun onPause() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
        // the error is logged and pausing continues.
        try {
            unregisterReceiver(providersReceiver)
        } catch (e: IllegalArgumentException) {
            AppLogger.error(e, "Network broadcast receiver not registered")
        }
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only results with two entries are handled, matching the fine-plus-coarse request below;
        // an empty array from a cancelled request is ignored.
        if (grantResults.size != 2) {
            return
        }

        // Either fine or coarse location counts as granted; a denial is remembered as a shown
        // prompt.
        val granted = grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED
        viewModel.setLocationGranted(granted)
        if (!granted) {
            locationPreferences.setLocationPromptShown()
        }
    }

    override fun onActivityResult(requestCodeIn: Int, resultCode: Int, data: Intent?) {
        when (RequestCode.from(requestCodeIn)) {
            RequestCode.FORECAST -> viewModel.refresh()
            // Only a result code of 6 opens the forecast, for the location in the "location"
            // extra, with the current search result (when present) as the active location and the
            // saved locations.
            RequestCode.SEARCH -> if (resultCode == 6) {
                val result = viewModel.searchResult.value?.location
                val location = data!!.getParcelableExtra<MetLocation>("location")
                val activeLocation = if (result != null && result.isPresent) result.get() else null
                ForecastActivity.launchForResult(this, location!!, 0, activeLocation, viewModel.savedLocations.getValue(), true)
            }
            // Returning from app or location settings re-checks permission; only a grant is
            // reported, and a denial leaves the view model unchanged.
            RequestCode.LOCATION_REQUEST -> if (PermissionUtils.hasLocationPermission()) {
                viewModel.setLocationGranted(true)
            }
            else -> {
            }
        }
        super.onActivityResult(requestCodeIn, resultCode, data)
    }
    //endregion

    //region Permissions & Location
    private fun requestLocationPermission() {
        val hasPermission = PermissionUtils.hasLocationPermission()
        // Without permission the view model is told so first. Then either a dialog leading to app
        // settings shows (when preferences ask for the rationale and coarse location is not held),
        // or both permissions are requested. With permission but services off, the services dialog
        // is raised instead.
        if (!hasPermission) {
            viewModel.setLocationGranted(false)
            if (locationPreferences.shouldShowLocationRationale() && !permissionHelper.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                DialogBuilder.createPermissionDialog(this) { dialog: DialogInterface?, which: Int -> openAppSettings() }.show()
            } else {
                permissionHelper.requestPermissions(RequestCode.LOCATION_REQUEST.code, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            }
        } else if (!PermissionUtils.isLocationServicesEnabled()) {
            viewModel.locationServicesDialog.value = true
        }
    }

    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // Opens this app's details page, for result under LOCATION_REQUEST so onActivityResult
        // re-checks permission on return.
        intent.setData(Uri.fromParts("package", packageName, null))
        startActivityForResult(intent, RequestCode.LOCATION_REQUEST.code)
    }
    //endregion

    //region Listeners
    private fun onActionModeToggled(enabled: Boolean) {
        // Parsed as (actionMode != null) == enabled, so it returns when the mode's presence
        // already matches the requested state.
        if (actionMode != null == enabled) {
            return
        }

        if (enabled) {
            actionMode = startSupportActionMode(actionModeCallback)
        } else if (actionMode != null) {
            actionMode!!.finish()
        }
        binding.header.root.visibility = if (enabled) View.GONE else View.VISIBLE
        // INVISIBLE keeps the toolbar's layout space while the action mode covers it; every row is
        // then rebound for the new mode.
        binding.toolbar.visibility = if (enabled) View.INVISIBLE else View.VISIBLE
        binding.toolbar.announceForAccessibility(if (enabled) "Reorder mode entered" else "Reorder mode closed")
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
    }

    private fun onStartDrag(holder: EditAdapter.ItemHolder?) {
        // A null holder starts no drag.
        holder?.let { itemTouchHelper.startDrag(it) }
    }

    private fun onItemsChanged(items: List<*>) {
        adapter.notifyDataSetChanged()

        // A non-empty list without location permission marks location as not granted in the view
        // model.
        if (items.isNotEmpty() && !PermissionUtils.hasLocationPermission()) {
            viewModel.setLocationGranted(false)
        }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onSearchClicked(button: Button, view: View?) {
        SearchActivity.startFromActivity(this, button)
        Analytics.logEvent("search_tap")
    }

    private fun onLocationPermissionRequested(next: Boolean?) {
        if (next == true) {
            // The request is consumed before acting, so the last value LiveData redelivers on
            // re-observation does not trigger a second request.
            viewModel.permissionRequest.value = false
            requestLocationPermission()
        }
    }

    /**
     * Nothing changes while pendingLocationCheck is null. With services on, missing permission is
     * reported when the dialog is showing or a check is pending, and the dialog is hidden. With
     * services off, the dialog shows only if a check is pending and showDialog is true. For
     * example, a provider broadcast turning services off with a pending check shows the dialog,
     * while the same state seen in onResume hides it.
     */
    private fun updateEditMode(enabled: Boolean, showDialog: Boolean) {
        viewModel.editMode.value = enabled
        val locationCheck = viewModel.pendingLocationCheck.value
        if (locationCheck != null) {
            if (enabled) {
                if ((viewModel.locationServicesDialog.value == true || locationCheck) && !PermissionUtils.hasLocationPermission()) {
                    viewModel.setLocationGranted(false)
                }
            } else if (locationCheck && showDialog) {
                viewModel.locationServicesDialog.value = true
                return
            }
            viewModel.locationServicesDialog.value = false
        }
    }

    private fun onLocationSettingsOpened(dialog: DialogInterface?, which: Int) {
        // Hides the dialog and records the prompt before opening location settings; the return
        // arrives as LOCATION_REQUEST.
        viewModel.locationServicesDialog.value = false
        locationPreferences.setLocationPromptShown()
        startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), RequestCode.LOCATION_REQUEST.code)
    }

    private fun onLocationSettingsDismissed(dialog: DialogInterface?, which: Int) {
        // Same bookkeeping as opening settings, without leaving the screen.
        viewModel.locationServicesDialog.value = false
        locationPreferences.setLocationPromptShown()
    }

    private fun updateLocationServicesDialog(dialog: AlertDialog, show: Boolean) {
        AppLogger.info("showLocationServicesDialog: received $show")
        if (show) {
            dialog.show()
        } else {
            dialog.cancel()
        }
    }

    /**
     * The provider-broadcast path, so it may raise the services dialog.
     */
    private fun onEditModeChanged(enabled: Boolean) = updateEditMode(enabled, true)
    //endregion

    companion object {
        fun start(fragment: Fragment) {
            val intent = Intent(fragment.context, EditActivity::class.java)
            // The result goes to the fragment's onActivityResult under RequestCode.EDIT.
            fragment.startActivityForResult(intent, RequestCode.EDIT.code)
        }
    }
}
