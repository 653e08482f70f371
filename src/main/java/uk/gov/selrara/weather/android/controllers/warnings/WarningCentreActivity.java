/*
 * Shows one or more warnings as tabs, with one of them selected. Three static starters build the
 * intent from different inputs, and each logs a warning-viewed event when there is a warning to
 * describe. readIntentArguments or restoreState then fill placeName, warningsList and
 * selectedWarningId, and presenter is injected, before onCreate uses them. onCreate gives the
 * presenter the layout and then either the no-warnings state or the list, and setWarnings works
 * out selectedIndex from the list. Each time a warning is shown, its tab index is recorded, and
 * onStop logs the tab count and the share of tabs viewed.
 */
package uk.gov.selrara.weather.android.controllers.warnings;

import analytics.WarningAnalytics;

import uk.gov.selrara.weather.android.databinding.WarningCentreBinding;

import presenters.WarningCentrePresenter;

import utils.WarningIcons;

import warningdata.WarningTimeSteps;

import analytics.Analytics;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Provider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import uk.gov.selrara.weather.android.SelraRaApplication;
import uk.gov.selrara.weather.android.WarningMapActivity;
import uk.gov.selrara.weather.android.gdpr.ConsentStatusKt;
import uk.gov.selrara.weather.android.injection.modules.WarningCentreModule;
import uk.gov.selrara.weather.android.model.MetLocation;
import uk.gov.selrara.weather.android.model.warnings.Warning;
import uk.gov.selrara.weather.android.model.warnings.WarningWithLocations;
import uk.gov.selrara.weather.android.model.warnings.Warnings;

import store.LocationStore;

import warningcentrecallbacks.WarningCentreCallbacks;

/**
 * Warning centre showing the warnings as selectable tabs
 */
public class WarningCentreActivity extends BaseWarningActivity implements WarningCentreCallbacks {

    // Package Members
    WarningCentrePresenter presenter;

    /**
     * Supplies a new builder for the expired-warning dialog.
     */
    Provider<AlertDialog.Builder> dialogBuilderProvider;

    // Private Members
    private String placeName;
    /**
     * Null or empty means the no-warnings state, so the methods that index it with selectedIndex
     * check for that first.
     */
    private List<WarningWithLocations> warningsList;
    /**
     * Indices of the tabs shown during this activity's life. As a set, it counts a tab shown twice
     * only once: viewing tabs 0, 2, 0 gives size 2.
     */
    private final Set<Integer> viewedTabs = new HashSet<>();
    /**
     * Created in onCreate and cleared on each pause.
     */
    private CompositeDisposable disposables;

    // Private methods
    private static Intent createIntent(Context context, String placeName, List<WarningWithLocations> warnings,
                                       String selectedWarningId) {
        // Shared by startFromLocation and startExpired. The list cast needs an ArrayList at
        // runtime, and readers must use the key exactly as it is spelled here.
        Intent intent = new Intent(context, WarningCentreActivity.class);

        intent.putExtra("place_name", placeName);
        intent.putParcelableArrayListExtra("warning_wth_locations", (ArrayList<WarningWithLocations>) warnings);
        intent.putExtra("selected_warning_id", selectedWarningId);

        return intent;
    }

    private void scheduleSelection() {
        // Shows the selected warning after 500 ms on the main thread. The posted call holds this
        // activity until it runs.
        new Handler(Looper.getMainLooper()).postDelayed(this::selectWarning, 500);
    }

    private void selectWarning() {
        // Relies on selectedIndex, as set by setWarnings, being inside warningsList.
        this.showWarning(warningsList.get(selectedIndex));
    }

    private void onExpiredDialogDismissed(DialogInterface dialog, int id) {
        // Removing the flag from the intent stops later resumes from showing the dialog again.
        getIntent().removeExtra("warning_expired");
    }

    // Public methods
    public static void startFromLocation(Context context, MetLocation selectedLocation,
                                         List<MetLocation> savedLocations, List<WarningWithLocations> warnings,
                                         String selectedWarningId, String launchedBy) {
        Intent intent = createIntent(context, selectedLocation.getFormattedLocationName(), warnings, selectedWarningId);

        // The affected locations are worked out from the selected location and the bare warnings,
        // without their location lists.
        List<MetLocation> warningLocations = SelraRaApplication.getAppComponent().getWarningTimeSteps()
                .getAffectedLocations(selectedLocation, Lists.transform(warnings, WarningWithLocations::getWarning));

        // True when there are no warnings or at least one affected location. For example, two
        // warnings with no affected location give false, so the summary is built with its last
        // flag true.
        boolean hasLocation = warnings.isEmpty() || !warningLocations.isEmpty();

        // With no warnings there is none to log; the centre shows its no-warnings state.
        if (!warnings.isEmpty()) {
            // Uses the plural form when there is more than one warning, and always describes the
            // first one.
            String message = (String) WarningIcons.getWarningSummary(warnings.size() > 1, SelraRaApplication.getAppContext().getResources(), warnings.get(0).getWarning(), !hasLocation);
            WarningAnalytics.logWarningViewed(launchedBy, warnings.get(0).getWarning().getWarningLevel(), message);
        }

        context.startActivity(intent);
    }

    public static void startWithWarnings(Context context, MetLocation selectedLocation,
                                         List<MetLocation> savedLocations, Warnings warnings,
                                         String selectedWarningId, String launchedBy) {
        // Put the place name, selected warning id into the intent
        Intent intent = new Intent(context, WarningCentreActivity.class);
        intent.putExtra("place_name", selectedLocation.getFormattedLocationName());

        // The user's consent goes to the location store with the saved locations; the device's
        // location, when the list holds it, is not one of them.
        boolean consent = ConsentStatusKt.isPerformanceConsentGiven(context);
        // Current-location entries are dropped before saving, and the performance consent flag is
        // passed along with the list.
        LocationStore.saveLocations(savedLocations.stream().filter(location -> !location.isCurrentLocation()).collect(Collectors.toList()), consent);

        // Filtered and prioritized warnings
        WarningTimeSteps warningTimeSteps = SelraRaApplication.getAppComponent().getWarningTimeSteps();

        // Warnings are prioritised and then narrowed to the selected location's unitary authority.
        // The first entry of filteredWarnings is the one logged below.
        List<Warning> prioritizedWarnings = warningTimeSteps.prioritise(warnings.getWarnings());

        String uaAreaId = selectedLocation.getUnitaryAuthority();
        List<Warning> filteredWarnings = warningTimeSteps.filterByArea(uaAreaId, prioritizedWarnings);
        // Locations are attached from all saved locations, the current location included, passed
        // as a HashSet.
        List<WarningWithLocations> warningWithLocations = warningTimeSteps.attachLocations(filteredWarnings, new HashSet<>(savedLocations));

        intent.putParcelableArrayListExtra("warning_wth_locations", (ArrayList<WarningWithLocations>) warningWithLocations);
        intent.putExtra("selected_warning_id", selectedWarningId);

        List<MetLocation> activeLocations = warningTimeSteps.getAffectedLocations(selectedLocation, filteredWarnings);
        boolean hasLocation = filteredWarnings.isEmpty() || !activeLocations.isEmpty();

        // When no warning covers this area there is none to log; the centre shows its
        // no-warnings state.
        if (!filteredWarnings.isEmpty()) {
            // The plural form depends on the size of warningWithLocations, while the warning
            // described is the first of filteredWarnings.
            String message = (String) WarningIcons.getWarningSummary(warningWithLocations.size() > 1,
                    SelraRaApplication.getAppContext().getResources(),
                    filteredWarnings.get(0),
                    !hasLocation);
            WarningAnalytics.logWarningViewed(launchedBy, filteredWarnings.get(0).getWarningLevel(), message);
        }

        context.startActivity(intent);
    }

    public static void startExpired(Context context, List<WarningWithLocations> warnings, String selectedWarningId, boolean isActive) {
        // No place name is passed. isActive is stored inverted, so false sets warning_expired to
        // true and onResume then shows the expired dialog.
        Intent intent = createIntent(context, null, warnings, selectedWarningId);
        intent.putExtra("warning_expired", !isActive);

        // The list must hold at least one warning, since the first is read for the summary. The
        // event source is fixed as "push".
        String message = (String) WarningIcons.getWarningSummary(false, SelraRaApplication.getAppContext().getResources(), warnings.get(0).getWarning(), false);
        WarningAnalytics.logWarningViewed("push", warnings.get(0).getWarning().getWarningLevel(), message);

        context.startActivity(intent);
    }

    /**
     * Set the warning list and then track warning selection.
     *
     * @param warnings warning list
     */
    private void setWarnings(List<WarningWithLocations> warnings) {

        this.warningsList = warnings;

        // A null or empty id leaves selectedIndex as it was; otherwise the indexer maps the id to
        // a position in the list.
        if (!TextUtils.isEmpty(selectedWarningId)) {
            selectedIndex = warningIndexer.indexOf(selectedWarningId, warningsList);
        }

        // The presenter gets the tabs and the selected position before any warning is shown.
        presenter.setWarnings(warningsList, selectedIndex);

        // With autoSelect set, the selected warning is shown after the delay rather than at once.
        if (autoSelect) {
            scheduleSelection();
        }
    }

    @Override
    public void onConnectivityChanged(boolean connected) {
        super.onConnectivityChanged(connected);

        // As in onResume, the no-warnings state has no warning to show again.
        if (null != warningsList && !warningsList.isEmpty()) {
            this.showWarning(warningsList.get(selectedIndex));
        }
    }

    @Override
    public uk.gov.selrara.weather.android.ui.warnings.WarningPresenter getPresenter() {
        return presenter;
    }

    // Protected Members
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WarningCentreBinding binding = WarningCentreBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The presenter must have the layout before showNoWarnings or setWarnings draw into it.
        presenter.attachLayout(binding);

        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Made fresh in each onCreate, so the clear in onPause always has an instance to work on.
        disposables = new CompositeDisposable();

        // With no list, or an empty one, only the empty state is drawn and selectedIndex is never
        // worked out from the id.
        if (null == warningsList || warningsList.isEmpty()) {
            presenter.showNoWarnings();
        } else {
            setWarnings(warningsList);
            presenter.setPlaceName(placeName);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same keys that readIntentArguments uses, so restoreState reads them back after
        // the activity is recreated.
        outState.putParcelableArrayList("warning_wth_locations", (ArrayList<WarningWithLocations>) warningsList);
        outState.putString("selected_warning_id", selectedWarningId);
        outState.putString("place_name", placeName);
    }

    @Override
    protected void onLocationChanged(MetLocation selectedLocation) {
        // The no-warnings state has no warning to show at the location.
        if (null != warningsList && !warningsList.isEmpty()) {
            presenter.showLocation(warningsList.get(selectedIndex), selectedLocation);
        }
    }

    @Override
    public void openExpandedMap() {
        Analytics.logEvent("see_all_warnings_tap", ImmutableMap.of("source", "warning_details_expandedmap"));
        WarningMapActivity.launch(this);
    }

    @Override
    public void openWarningMap() {
        Analytics.logEvent("see_all_warnings_tap", ImmutableMap.of("source", "warning_detail"));
        WarningMapActivity.launch(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Clears the subscriptions while keeping the container usable for later additions.
        disposables.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    // Package Private Members
    @Override
    void showWarning(WarningWithLocations warningWithLocations) {
        super.showWarning(warningWithLocations);

        presenter.onWarningShown();
        // onWarningSelected sets selectedIndex before calling here, so the index recorded is the
        // tab just shown.
        viewedTabs.add(selectedIndex);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only an index inside the list is shown; outside it, nothing is redrawn.
        if (null != warningsList && !warningsList.isEmpty() && (selectedIndex >= 0 && selectedIndex < warningsList.size())) {
            this.showWarning(warningsList.get(selectedIndex));
        }

        boolean expired = getIntent().getBooleanExtra("warning_expired", false);
        // The dialog cannot be cancelled, so only OK closes it, and OK's handler removes the extra
        // so later resumes skip the dialog.
        if (expired) {
            dialogBuilderProvider.get()
                    .setTitle(getString(2132017401))
                    .setMessage(getString(2132017399) +
                            getString(2132017400))
                    .setPositiveButton(getString(android.R.string.ok), this::onExpiredDialogDismissed)
                    .setCancelable(false)
                    .create()
                    .show();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // For example, 2 viewed of 4 gives 50.0; with no tabs, 0.
        int numberOfTabs = presenter.getTabCount();

        int numberOfTabsViewed = viewedTabs.size();
        // The cast to double comes before the division, so the share is not cut down by integer
        // division.
        double percentageViewed = numberOfTabs == 0 ? 0d : (double) numberOfTabsViewed / numberOfTabs * 100d;

        // Logged on every stop, and viewedTabs is never cleared, so leaving and returning logs
        // again with the earlier views still counted.
        Analytics.logEvent("warning_details_exit",
                ImmutableMap.of("number_of_tabs", numberOfTabs, "percentage_tabs_viewed", percentageViewed));
    }

    @Override
    public void injectDependencies() {
        SelraRaApplication.getInstance().getComponent()
                .warningCentreComponent(new WarningCentreModule(this, this))
                .inject(WarningCentreActivity.this);
    }

    @Override
    public void readIntentArguments() {
        Bundle bundle = getIntent().getExtras();

        // Read place name, warnings and selected warning id from the intent
        placeName = bundle.getString("place_name");
        // The key matches the spelling that createIntent and startWithWarnings write.
        warningsList = bundle.getParcelableArrayList("warning_wth_locations");
        selectedWarningId = bundle.getString("selected_warning_id");
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // A fresh start has no saved state, so the values from the intent stay as they are.
        if (null != savedInstanceState) {
            warningsList = savedInstanceState.getParcelableArrayList("warning_wth_locations");
            selectedWarningId = savedInstanceState.getString("selected_warning_id");
            placeName = savedInstanceState.getString("place_name");
        }
    }

    @Override
    public void onWarningSelected(WarningWithLocations warningWithLocations, int position) {
        // selectedIndex is updated first, so showWarning records the newly selected tab in
        // viewedTabs.
        selectedIndex = position;
        presenter.selectTab(warningWithLocations.getWarning(), position);
        this.showWarning(warningWithLocations);
    }
}
