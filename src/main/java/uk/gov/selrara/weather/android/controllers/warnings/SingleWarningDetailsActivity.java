/*
 * Shows the details of one warning, chosen by its id. onCreate expects warningId, savedLocations
 * and launchedBy to be filled already by readIntentArguments or restoreState, and presenter and
 * warningRepository to be injected by injectDependencies. It looks the warning up, logs that it
 * was viewed, pairs it with the saved locations it affects and hands that pair to the presenter. A
 * missing warning gets the no-warnings view instead. The pair is kept in warningWithLocations, and
 * resume, connectivity and location changes redraw from it only when it is set. The three
 * arguments round-trip under the same keys through start, onSaveInstanceState and the two readers.
 */
package uk.gov.selrara.weather.android.controllers.warnings;

import analytics.WarningAnalytics;

import uk.gov.selrara.weather.android.databinding.SingleWarningDetailsBinding;

import presenters.SingleWarningPresenter;

import utils.WarningIcons;

import warningdata.WarningTimeSteps;

import warningdetailscallbacks.WarningDetailsCallbacks;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import uk.gov.selrara.weather.android.SelraRaApplication;
import uk.gov.selrara.weather.android.injection.modules.SingleWarningDetailsModule;
import uk.gov.selrara.weather.android.model.MetLocation;
import uk.gov.selrara.weather.android.model.warnings.Warning;
import uk.gov.selrara.weather.android.model.warnings.WarningWithLocations;

/**
 * A controller to show a single warning.
 *
 */

public class SingleWarningDetailsActivity extends BaseWarningActivity implements WarningDetailsCallbacks {

    // Package Private Members
    SingleWarningPresenter presenter;

    /**
     * Finds the warning by id and works out which saved locations it covers.
     */
    WarningTimeSteps warningRepository;

    // Protected Members
    @Override
    protected void onLocationChanged(MetLocation selectedLocation) {
        // Before onCreate has found the warning, or when it found none, there is no warning to
        // place the location on, so the change is ignored.
        if (warningWithLocations != null) {
            presenter.showLocation(warningWithLocations, selectedLocation);
        }
    }

    // Public Members
    @Override
    public void onConnectivityChanged(boolean connected) {
        // The base class handles the change first. The warning is then shown again so the view
        // matches the new connectivity.
        super.onConnectivityChanged(connected);

        if (null != warningWithLocations) {
            this.showWarning(warningWithLocations);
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

        // The binding is created here and handed to the presenter, which draws into it.
        SingleWarningDetailsBinding binding = SingleWarningDetailsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        presenter.attachBinding(binding);

        // A null result stops the loading indicator and shows the empty state.
        // warningWithLocations then stays null, so later redraws are skipped.
        Warning warning = warningRepository.getWarning(warningId);
        if (warning == null) {
            presenter.hideLoading();
            presenter.showNoWarnings();
            return;
        }

        // Summary text for the analytics event, in its single-warning form with the last flag
        // false. The result is cast to String.
        String warningContent = (String) WarningIcons.getWarningSummary(false, SelraRaApplication.getAppContext().getResources(), warning, false);

        WarningAnalytics.logWarningViewed(launchedBy, warning.getWarningLevel(), warningContent);

        // Only the saved locations the warning covers are attached.
        List<MetLocation> locations = warningRepository.getLocationsForWarning(warning, savedLocations);
        warningWithLocations = new WarningWithLocations(warning, locations);
        presenter.showWarningDetails(warningWithLocations);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same keys as start and readIntentArguments, so restoreState can read the values
        // back after the activity is recreated.
        outState.putString("warning_id", warningId);
        outState.putParcelableArrayList("saved_locations", (ArrayList<MetLocation>) savedLocations);
        outState.putString("launched_by", launchedBy);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (null != warningWithLocations) {
            this.showWarning(warningWithLocations);
        }
    }

    // Public interface functions
    @Override
    public void readIntentArguments() {
        Bundle bundle = getIntent().getExtras();

        // A missing id or source becomes an empty string; savedLocations has no default.
        warningId = bundle.getString("warning_id", "");
        savedLocations = bundle.getParcelableArrayList("saved_locations");
        launchedBy = bundle.getString("launched_by", "");
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // A fresh start has no saved state, so the values read from the intent stay as they are.
        if (savedInstanceState == null) {
            return;
        }

        warningId = savedInstanceState.getString("warning_id", "");
        savedLocations = savedInstanceState.getParcelableArrayList("saved_locations");
        launchedBy = savedInstanceState.getString("launched_by", "");

    }

    @Override
    public void injectDependencies() {
        SelraRaApplication.getInstance().getComponent()
                .singleWarningDetailsComponent(new SingleWarningDetailsModule(this, this))
                .inject(SingleWarningDetailsActivity.this);
    }

    // Class Members
    public static void start(Context context, String warningId, List<MetLocation> savedLocations, String launchedBy) {
        // Packs the three arguments under the keys the readers expect. The cast needs the list to
        // be an ArrayList at runtime, or it throws ClassCastException.
        Intent intent = new Intent(context, SingleWarningDetailsActivity.class);
        intent.putExtra("warning_id", warningId);
        intent.putExtra("launched_by", launchedBy);
        intent.putParcelableArrayListExtra("saved_locations", (ArrayList<MetLocation>) savedLocations);
        context.startActivity(intent);
    }

    // Private Members
    private String warningId;
    private List<MetLocation> savedLocations;
    private String launchedBy;
    /**
     * Null until onCreate finds the warning; it serves as the sign that a warning is loaded.
     */
    private WarningWithLocations warningWithLocations;
}
