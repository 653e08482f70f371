package uk.gov.selrara.weather.android.controllers.settings.notifications.alerts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import androidx.collection.ArrayMap;

import modules.PollenAlertsModule;

import views.PollenAlertsView;

import uk.gov.selrara.weather.android.SelraRaApplication;
import uk.gov.selrara.weather.android.R;
import uk.gov.selrara.weather.android.gdpr.CmpLaunchingActivity;
import uk.gov.selrara.weather.android.model.MetLocation;
import uk.gov.selrara.weather.android.notifications.NotificationsManager;

/**
 * Groups the user's locations under the pollen alert code each is assigned to, one header row per
 * code.
 */
public class PollenAlertsActivity extends CmpLaunchingActivity implements PollenAlertsView
{

	presenters.PollenAlertsPresenter presenter;

	PreferencesManager alertPreferences;

	NotificationsManager alertManager;

	private List<MetLocation> locations;

	// Map to hold all location codes from the list with their friendly name
	private ArrayMap<String, String> locationCodes;

	// Map to hold all location codes from the list with their count of locations
	private ArrayMap<String, Integer> locationCounts;

	public static void launch(Activity activity, List<MetLocation> locations)
	{
		Intent intent = new Intent(activity, PollenAlertsActivity.class);
		// The cast only works when the caller passes an ArrayList.
		intent.putParcelableArrayListExtra("locations", (ArrayList<MetLocation>) locations);
		activity.startActivity(intent);
	}

	private void injectDependencies()
	{
		SelraRaApplication.getInstance().getAppComponent().plusPollenAlerts(new PollenAlertsModule(this, this)).inject(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Injection must come before attachView and populateAlertList, which use the presenter and
		// preferences.
		injectDependencies();
		setContentView(R.layout.activity_settings_pollen_alerts);

		presenter.attachView(findViewById(android.R.id.content));

		locations = getIntent().getParcelableArrayListExtra("locations");
		populateAlertList();
	}

	/**
	 * Populate the alert list with header rows and related location rows
	 */
	private void populateAlertList()
	{
		List<listitems.PollenAlertItem> itemList = new ArrayList<>();
		locationCodes        = new ArrayMap<>();
		locationCounts       = new ArrayMap<>();
		ArrayMap<String, Boolean> states = new ArrayMap<>();
		List<String> codesList     = new ArrayList<>();
		ArrayMap<String, String> locationsMap = new ArrayMap<>();

		// The locations list may be missing from the intent
		if (locations != null)
		{
			// Going to dedupe MetLocations and then reassign the contents back to the locations list
			HashSet<MetLocation> hashSet = new HashSet<>(locations);
			// Deduping goes through a HashSet, so order is lost here and restored by the name sort
			// below.
			locations                    = new ArrayList<>(hashSet);

			for(MetLocation entity: locations)
			{
				// Code and category are the region stored for the location's geohash; the rows below
				// are matched by location name, so two locations with the same name share one entry.
				String code         = alertPreferences.getPollenRegion(entity.getGeohash());
				String categoryName = alertPreferences.getPollenDescription(entity.getGeohash());

				// Only interested in locations that are assigned to a category
				// so we discard any that have an empty code or category name
				if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(categoryName))
				{
					// Only add to code list if we haven't seen it before
					if (!locationCodes.containsKey(code))
					{
						// The first location seen for a code supplies its category name; later
						// ones with other names are ignored.
						locationCodes.put(code, categoryName);
						states.put(code, alertPreferences.isPollenRegionEnabled(code));

						codesList.add(code);
					}

					locationsMap.put(entity.getName(), code);
				}
			}

			// Sort lists before processing
			Collections.sort(codesList, String::compareToIgnoreCase);
			// Sorting by name keeps location rows in a stable order under each header; a null name
			// would throw here.
			Collections.sort(locations, (a, b) -> compareByName(a, b));

			// If the code list is not empty we process the dataset and add the header rows and their
			// associated location rows to the itemList
			if (!codesList.isEmpty())
			{
				for(String code: codesList)
				{
					// Header row
					listitems.PollenAlertHeaderItem headerItem = new listitems.PollenAlertHeaderItem();
					headerItem.setCode(code);
					// Each state was stored with its code above, so the lookup is never null.
					headerItem.setEnabled(states.get((code)));

					itemList.add(headerItem);

					int locationCount = 0;

					// Associated location rows
					for(MetLocation location : locations)
					{
						String locationCode = locationsMap.get(location.getName());

						if(locationCode != null && locationCode.equals(code))
						{
							itemList.add(new listitems.PollenAlertLocationItem(location.getName()));
							locationCount++;
						}
					}
					// This count is what gets passed with a subscription in setAlertEnabled.
					locationCounts.put(code, locationCount);
				}
				// With no assigned codes the presenter is never given items, not even an empty
				// list.
				presenter.setItems(itemList);
			}
		}
	}

	@Override
	public void setAlertEnabled(String key, boolean enabled)
	{
		alertPreferences.setPollenRegionEnabled(key, enabled);
		if (enabled)
		{
			// Both lookups come from the last populateAlertList run; an unknown key gives a null
			// count, which throws when unboxed.
			alertManager.addPollenRegion(key, locationCodes.get(key), locationCounts.get(key));
		}
		else
		{
			alertManager.removePollenRegion(key);
		}
	}

	private static int compareByName(MetLocation a, MetLocation b)
	{
		// Case-sensitive, unlike the code sort above.
		return a.getName().compareTo(b.getName());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Any menu item, including home, goes back.
		onBackPressed();
		return true;
	}

	@Override
	public androidx.appcompat.app.ActionBar setupActionBar(Toolbar toolbar)
	{
		setSupportActionBar(toolbar);
		return getSupportActionBar();
	}
}
