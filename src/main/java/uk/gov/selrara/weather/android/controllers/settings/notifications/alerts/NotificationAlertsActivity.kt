/*
 * Shows one switch row per notification region, for pollen or for warnings as chosen by the "type"
 * extra, built from the location list passed in the intent. populateRegions removes duplicate
 * locations and looks up each location's region key and description in settings. It then groups
 * the locations under their regions and hands the sorted rows to the adapter. Toggling a row
 * stores the enabled state in settings and adds or removes the region in the notifications
 * manager, using the description and location count that populateRegions recorded. onCreate must
 * set type and locations and create the adapter before populateRegions runs.
 */
package uk.gov.selrara.weather.android.controllers.settings.notifications.alerts

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.collection.ArrayMap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import uk.gov.selrara.weather.android.databinding.NotificationAlertsBinding
import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.R
import uk.gov.selrara.weather.android.gdpr.CmpLaunchingActivity
import uk.gov.selrara.weather.android.model.MetLocation
import uk.gov.selrara.weather.android.notifications.NotificationsManager
import preferences.PreferencesManager

class NotificationAlertsActivity : CmpLaunchingActivity(), NotificationAlertsAdapter.Listener {
    lateinit var settings: PreferencesManager
    lateinit var notificationManager: NotificationsManager

    /**
     * Region key to description, filled by populateRegions and read when a region is switched on.
     */
    private var regionNames: ArrayMap<String, CharSequence> = ArrayMap()
    /**
     * Region key to the number of deduplicated locations in that region.
     */
    private var regionAlertCounts: ArrayMap<String, Int> = ArrayMap()
    private var locations: List<MetLocation>? = null
    private var type: String? = null
    private lateinit var binding: NotificationAlertsBinding

    private lateinit var adapter: NotificationAlertsAdapter

    private fun populateRegions() {
        // Rebuilt on each call, so regions from an earlier call do not remain.
        regionNames = ArrayMap()
        regionAlertCounts = ArrayMap()
        val regionEnabled = ArrayMap<String, Boolean>()
        val regionsByGeohash = ArrayMap<String, String>()
        val regions = mutableListOf<String>()
        locations?.let {

            val uniqueLocations = ArrayList<MetLocation>()
            val encounteredGeohashes = HashSet<String>()

            // Drop locations that repeat the same geohash, name and area
            for (location in it) {
                // The key joins geohash, name and area, so "abc-Town-Shire" and
                // "abc-Village-Shire" both stay even though they share a geohash.
                if (encounteredGeohashes.add(location.geohash + "-" + location.name + "-" + location.area)) {
                    uniqueLocations.add(location)
                }
            }

            uniqueLocations.forEach { location ->
                val key: String?
                var description: CharSequence? = null
                // Pollen takes the region with no enabled check, warnings take it only when
                // warnings are enabled for that geohash, and any other type yields no key, so that
                // location is skipped.
                if (type == "notification_pollen") {
                    key = settings.getPollenRegion(location.geohash)
                    description = settings.getPollenDescription(location.geohash)
                } else {
                    if (type == "notification_warnings") {
                        key = if (settings.isWarningsEnabled(location.geohash)) {
                            settings.getWarningRegion(location.geohash)
                        } else {
                            null
                        }
                        description = settings.getWarningDescription(location.geohash)
                    } else {
                        key = null
                    }
                }

                // A null or empty key or description gives no row and no geohash mapping.
                if (key?.isNotEmpty() == true && description?.isNotEmpty() == true) {

                    // The first location to reach a region fixes its description and enabled
                    // state; later locations in the same region only add geohash mappings.
                    if (!regionNames.containsKey(key)) {
                        regionNames[key] = description
                        if (type == "notification_pollen") {
                            regionEnabled[key] = settings.isPollenRegionEnabled(key)
                        } else if (type == "notification_warnings") {
                            regionEnabled[key] = settings.isWarningRegionEnabled(key)
                        }
                        regions.add(key)
                    }

                    regionsByGeohash[location.geohash] = key
                }
            }

            // Case is ignored, so ["b", "A", "C"] becomes ["A", "b", "C"].
            regions.sortWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it })
            if (uniqueLocations.size > 1) {
                // Each row collects its location names in this order, so sorting here lists them
                // alphabetically within a row.
                uniqueLocations.sortWith(compareBy { it.name })
            }

            if (regions.isNotEmpty()) {
                val regionAlerts = regions.map { regionKey ->

                    val alert = RegionAlertItem()
                    alert.regionName = regionKey
                    // Comparing with TRUE makes a missing entry count as off.
                    alert.isEnabled = java.lang.Boolean.TRUE == regionEnabled[regionKey]
                    val matchedLocations = mutableListOf<MetLocation>()
                    uniqueLocations.forEach { location ->
                        val region = regionsByGeohash[location.geohash]
                        // If locations X and Y map to "R1" and Z maps to "R2", the R1 row lists X
                        // and Y and its count is 2.
                        if (region != null && region == regionKey) {
                            matchedLocations.add(location)
                        }
                    }
                    alert.locationNames = matchedLocations.map { it.name }
                    regionAlertCounts[regionKey] = alert.locationNames.size
                    alert
                }
                // When no region qualifies, setItems is never called and the list stays as the
                // adapter was created.
                adapter.setItems(regionAlerts, type)
            }
        }
    }

    override fun onRegionToggled(regionName: String, isEnabled: Boolean) {
        if (type == "notification_pollen") {
            settings.setPollenRegionEnabled(regionName, isEnabled)
            if (isEnabled) {
                // populateRegions stores a count for every key it hands to the adapter, so the
                // lookup has a value for any row it supplied.
                notificationManager.addPollenRegion(regionName, regionNames[regionName] as String?, regionAlertCounts[regionName]!!)
            } else {
                notificationManager.removePollenRegion(regionName)
            }
        } else if (type == "notification_warnings") {
            settings.setWarningRegionEnabled(regionName, isEnabled)
            if (isEnabled) {
                notificationManager.addWarningRegion(regionName, regionNames[regionName] as String?, regionAlertCounts[regionName]!!)
            } else {
                notificationManager.removeWarningRegion(regionName)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SelraRaApplication.instance.component.inject(this)
        // Both values come only from the extras written by start; a missing locations extra leaves
        // the list null and produces no rows.
        locations = intent.getParcelableArrayListExtra("locations")
        type = intent.getStringExtra("type")
        binding = NotificationAlertsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // With any other type, no title or description text is set.
        if (type == "notification_pollen") {
            title = getString(R.string.notification_settings_pollen_sub_title)
            supportActionBar?.subtitle = getString(R.string.notification_settings_pollen_sub_title)
            binding.titleText.text = getString(R.string.notification_alerts_pollen_title)
            binding.descriptionText.text = getString(R.string.notification_alerts_pollen_description)
        } else if (type == "notification_warnings") {
            title = getString(R.string.notification_settings_warning_sub_title)
            supportActionBar?.subtitle = getString(R.string.notification_settings_warning_sub_title)
            binding.titleText.text = getString(R.string.notification_alerts_warnings_title)
            binding.descriptionText.text = getString(R.string.notification_alerts_warnings_description)
        }

        adapter = NotificationAlertsAdapter(this)
        binding.recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        binding.recyclerView.adapter = adapter
        populateRegions()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, including up, goes back.
        onBackPressed()
        return true
    }

    companion object {
        /**
         * type should be one of the two literals compared in this class; any other value shows a
         * screen with no rows.
         */
        fun start(activity: Activity, locations: List<MetLocation>?, type: String) {
            val intent = Intent(activity, NotificationAlertsActivity::class.java)
            // Copied into an ArrayList, the type the extra takes; a list of one saved location is
            // no ArrayList.
            intent.putParcelableArrayListExtra("locations", locations?.let { java.util.ArrayList(it) })
            intent.putExtra("type", type)
            activity.startActivity(intent)
        }
    }
}
