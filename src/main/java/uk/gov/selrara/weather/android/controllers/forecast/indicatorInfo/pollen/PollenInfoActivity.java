/*
 * Shows the pollen detail screen for one level and region, reached in two ways. launch passes a
 * ready description, which is shown straight away. createIntent, used for a notification, passes a
 * region id instead. In that case the screen loads the saved locations and picks the one whose
 * geohash maps to that region. It then looks up the site at that location's coordinates, fetches
 * that site's forecast and shows the first day's pollen text. The locations and forecast are kept
 * in fields and saved with the instance state, so refreshData can resume from whichever step is
 * still missing.
 */
package uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.pollen;

import analytics.Analytics;

import analytics.EventLogger;

import callbacks.LocationsCallback;

import base.BaseActivity;

import uk.gov.selrara.weather.android.databinding.PollenInfoBinding;

import utils.AccessibilityUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import services.ForecastService;

import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import repositories.PollenRepository;

import store.LocationStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import logging.AppLogger;

import org.joda.time.format.DateTimeFormat;

import uk.gov.selrara.weather.android.SelraRaApplication;
import uk.gov.selrara.weather.android.R;
import uk.gov.selrara.weather.android.gdpr.ConsentStatusKt;
import uk.gov.selrara.weather.android.injection.modules.PollenInfoModule;
import uk.gov.selrara.weather.android.model.Forecast;
import uk.gov.selrara.weather.android.model.MetLocation;
import uk.gov.selrara.weather.android.model.MetResponse;
import uk.gov.selrara.weather.android.model.MetSite;
import uk.gov.selrara.weather.android.model.warnings.ResponseForecast;
import uk.gov.selrara.weather.android.notifications.PinpointSettings;

public class PollenInfoActivity extends BaseActivity implements LocationsCallback {
    PollenRepository pollenRepository;
    ForecastService forecastService;
    EventLogger errorReporter;
    /**
     * Null when the screen came from launch, because only createIntent writes "pollen_region_id";
     * onRestart relies on that to skip loading.
     */
    private String regionId;
    private CompositeDisposable disposables;
    private PollenInfoBinding binding;
    /**
     * Raw list of MetLocation; null means not loaded yet, and only onLocationsLoaded or a restored
     * instance state sets it.
     */
    private List locations;
    /**
     * Null until a forecast arrives or is restored; refreshData uses it to decide whether a
     * network fetch is still needed.
     */
    private Forecast forecast;

    /**
     * Returns the first location whose geohash maps to a non-empty region id equal to regionId, or
     * null when none does or the list is empty. Callers only call it once locations is non-null.
     */
    private MetLocation findMatchingLocation() {
        MetLocation match = null;

        for (MetLocation location : (List<MetLocation>) locations) {
            String id = pollenRepository.getRegionId(location.getGeohash());

            if (!TextUtils.isEmpty(id) && id.equals(regionId)) {
                match = location;
                break;
            }
        }
        return match;
    }

    private void injectDependencies() {
        SelraRaApplication.getInstance().getComponent().withPollenInfoModule(new PollenInfoModule(this)).inject(this);
    }

    /**
     * Sends the location's coordinates as event parameters so a failed site lookup can be traced
     * to where it was made.
     */
    private void reportLocationError(MetLocation location, Throwable error) {
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("latitude", String.valueOf(location.getLatitude()));
        eventParams.put("longitude", String.valueOf(location.getLongitude()));
        logSiteError(error, eventParams);
    }

    /**
     * Stores the site in the one-element array before the request starts, so a later forecast
     * failure can still report that site's URL.
     */
    private SingleSource<ResponseForecast> fetchForecastForSite(MetSite[] sites, MetSite site) {
        sites[0] = site;

        return forecastService.getForecast(site.getLinks().getForecastUrl());
    }

    /**
     * The chain's single error handler receives both site and forecast failures; a null slot means
     * the failure came before flatMap, where doOnError already reported it.
     */
    private void reportForecastError(MetSite[] sites, Throwable error) {
        if (sites[0] == null) {
            // The site lookup failed and has already been reported
            return;
        }
        // At this point the site was resolved, so the failure belongs to the forecast request for
        // its URL.
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put("forecastUrl", sites[0].getLinks().getForecastUrl());
        logForecastError(error, eventParams);
    }

    /**
     * The extras written here do not include "pollen_region_id", so onCreate shows
     * "pollen_description" as given and loads nothing.
     */
    public static void launch(Activity context, String level, String dayTitle, String description, String regionName, MetLocation currentLocation) {
        Intent intent = new Intent(context, PollenInfoActivity.class);
        intent.putExtra("pollen_level", level);
        intent.putExtra("pollen_day", dayTitle);
        intent.putExtra("pollen_description", description);
        intent.putExtra("pollen_region_name", regionName);
        intent.putExtra("met_location", currentLocation);
        context.startActivity(intent);
    }

    public static Intent createIntent(Context context, String regionId, String regionName, String level, String pinpointCampaignId, String pinpointCampaignActivityId, String pinpointTreatmentId) {
        Intent intent = new Intent(context, PollenInfoActivity.class);
        intent.putExtra("pollen_region_id", regionId);
        intent.putExtra("pollen_region_name", regionName);
        intent.putExtra("pollen_level", level);
        intent.putExtra("pinpoint.pinpointCampaignId", pinpointCampaignId);
        intent.putExtra("pinpoint.pinpointCampaignActivityId", pinpointCampaignActivityId);
        intent.putExtra("pinpoint.pinpointTreatmentId", pinpointTreatmentId);
        return intent;
    }

    /**
     * Only starts the repository fetch. Nothing in this class sets locations except
     * onLocationsLoaded and the restored state.
     */
    private void loadLocations() {
        pollenRepository.fetchLocations();
    }

    /**
     * clear() in onPause does not mark the composite as disposed, so this guard only stops view
     * updates after the composite has been disposed in onDestroy.
     */
    private void onForecastLoaded(ResponseForecast response) {
        if (disposables.isDisposed()) {
            return;
        }

        forecast = response.getData();
        showPollenDescription();
    }

    private void showDefaultMessage() {
        showDescription(null);
    }

    /**
     * Chain: site lookup by coordinates, its error reported on the main thread, then the forecast
     * from that site's URL, then the result delivered on the main thread. It is cleared in onPause,
     * so a pending request is abandoned when the activity pauses.
     */
    private void fetchForecast(MetLocation location) {
        // Holds the resolved site so the forecast error handler can report its URL
        MetSite[] sites = new MetSite[1];

        disposables.add(ForecastService.DefaultImpls.fetchSites(forecastService, location.getLatitude(), location.getLongitude())
                .map(MetResponse::getData)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(error -> reportLocationError(location, error))
                .flatMap(site -> fetchForecastForSite(sites, site))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onForecastLoaded(response), error -> reportForecastError(sites, error)));
    }

    /**
     * Resumes from the first missing piece: no locations reloads them, locations without a
     * forecast fetch one for the matching location, and a held forecast is shown again. For
     * example, a restored state with locations but no forecast, whose region matches, goes
     * straight to fetchForecast.
     */
    private void refreshData() {
        if (locations == null) {
            loadLocations();
        } else if (forecast == null) {
            MetLocation location = findMatchingLocation();

            if (location != null) {
                fetchForecast(location);
            } else {
                // No saved location maps to this region, so forecast is still null here and the
                // no-data message is shown.
                showPollenDescription();
            }
        } else {
            showPollenDescription();
        }
    }

    /**
     * Only the first day is used; a null forecast or an empty day list gives null, which
     * showDescription turns into the no-data text.
     */
    private void showPollenDescription() {
        String description = forecast != null && !forecast.getDays().isEmpty() ? forecast.getDays().get(0).getPollenDescription() : null;
        showDescription(description);
    }

    /**
     * A null regionName yields null, and onCreate then hides the subtitle. An empty day is
     * replaced by the lower-cased pollen label.
     */
    public String buildTitle(String regionName, String day) {
        if (regionName == null) return null;
        return String.format(getResources().getString(R.string.indicator_more_info_subtitle2), regionName, (TextUtils.isEmpty(day) ? getResources().getString(R.string.id_pollen).toLowerCase(Locale.getDefault()) : day));
    }

    @Override
    public void onLocationsLoaded(List locations) {
        if (locations == null) {
            showDefaultMessage();
            return;
        }

        // Kept so that a later refreshData or a saved instance state skips reloading the
        // locations.
        this.locations = locations;
        MetLocation location = findMatchingLocation();

        if (location != null) {
            fetchForecast(location);
        } else {
            showDefaultMessage();
        }
    }

    /**
     * The event is logged and the exception reported even after destroy; only the view update is
     * skipped once the composite is disposed.
     */
    public void logForecastError(Throwable throwable, HashMap<String, String> params) {
        AppLogger.error(throwable, "Error getting pollen data");
        errorReporter.logEvent("PollenInfoActivity_fetchForecast", params);
        errorReporter.logException(throwable);

        if (disposables.isDisposed()) {
            return;
        }

        showDescription(null);
    }

    /**
     * Same steps as logForecastError, reported under a separate event name so site failures can be
     * told apart from forecast failures.
     */
    public void logSiteError(Throwable throwable, HashMap<String, String> params) {
        AppLogger.error(throwable, "Error getting site data");
        errorReporter.logEvent("PollenInfoActivity_fetchSite", params);
        errorReporter.logException(throwable);

        if (disposables.isDisposed()) {
            return;
        }

        showDescription(null);
    }

    /**
     * A null description becomes the "no data" string. The message takes the progress bar's place.
     */
    public void showDescription(String description) {
        if (description == null) description = getResources().getString(R.string.no_data_for_month);
        binding.message.setText(description);
        // Child 1 of the flipper is the message view.
        binding.flipper.setDisplayedChild(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before anything else in onCreate, so the lifecycle and error paths always find a
        // composite.
        disposables = new CompositeDisposable();

        super.onCreate(savedInstanceState);
        injectDependencies();
        binding = PollenInfoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);

        errorReporter.attach(this);

        // The extras are read without a null check; both launch and createIntent write extras.
        Bundle bundle = getIntent().getExtras();
        regionId = bundle.getString("pollen_region_id");
        String regionName = bundle.getString("pollen_region_name");
        String level = bundle.getString("pollen_level");
        String dayTitle = bundle.getString("pollen_day");
        MetLocation location = bundle.getParcelable("met_location");
        // Only the tap on a notification is recorded, not launch() nor a recreation.
        if (savedInstanceState == null && bundle.containsKey("pollen_region_id")) {
            // The tap time is formatted with the UK locale so the analytics value has the same
            // shape on every device.
            String currentDate = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale.UK).print(System.currentTimeMillis());
            Analytics.track("pushTapped", new Analytics.Builder().put("pushDate", currentDate).put("pollen_region_name", regionName).put("pollen_region_id", regionId).put("pollen_level", level));
            PinpointSettings.trackCampaign(
                    bundle.getString("pinpoint.pinpointCampaignId"),
                    bundle.getString("pinpoint.pinpointCampaignActivityId"),
                    bundle.getString("pinpoint.pinpointTreatmentId")
            );
        }

        // The presence of the region id decides the mode: load the forecast for a notification, or
        // show the passed description for launch.
        if (bundle.containsKey("pollen_region_id")) {
            if (savedInstanceState == null) {
                loadLocations();
            } else {
                // A recreation restores what was already fetched so refreshData fetches only the
                // missing parts.
                locations = savedInstanceState.getParcelableArrayList("locations");
                forecast = savedInstanceState.getParcelable("forecast");
                refreshData();
            }
        } else {
            String description = bundle.getString("pollen_description");
            showDescription(description);
        }

        String title = buildTitle(regionName, dayTitle);
        if (title != null) {
            binding.subtitle.setText(title);
        } else {
            binding.subtitle.setVisibility(View.INVISIBLE);
        }
        binding.title.setText(level);

        // Title and subtitle are joined into one content description so the header is announced as
        // a single phrase.
        binding.header.setContentDescription(binding.title.getText() + " " + binding.subtitle.getText());
        // createIntent writes no "met_location" extra, so location is null for a notification
        // launch.
        binding.locationView.bind(location, null);
        boolean consent = ConsentStatusKt.isPerformanceConsentGiven(this);
        LocationStore.saveLocations(locations, consent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccessibilityUtils.dispose(disposables);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping repository updates and clearing the composite drops any pending fetch.
        // refreshData is rerun from onRestart, which Android calls only after the activity has
        // been stopped.
        pollenRepository.stopUpdates();
        disposables.clear();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only a notification's screen loads its description; a passed one stays.
        if (regionId != null) refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The cast requires locations to be an ArrayList or null; onCreate reads it back under the
        // same key.
        outState.putParcelableArrayList("locations", (ArrayList) locations);
        outState.putParcelable("forecast", forecast);
    }

}
