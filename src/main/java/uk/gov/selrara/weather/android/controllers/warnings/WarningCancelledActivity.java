/*
 * Shows a cancelled warning, passed whole in the intent's "warning" extra. onCreate inflates the
 * layout first, because setupToolbar reads binding. It then injects the dependencies that
 * isWarningMapEnabled needs, and fills the subtitle, the update description and the affected
 * location names from the warning. The see-all button is shown only when the warning map is
 * enabled, and it opens the map after logging a tap event.
 */
package uk.gov.selrara.weather.android.controllers.warnings;

import uk.gov.selrara.weather.android.databinding.WarningCancelledBinding;

import utils.StringUtils;
import utils.WarningIcons;

import warningdata.WarningTimeSteps;

import analytics.Analytics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import preferences.PreferencesManager;

import java.util.List;

import uk.gov.selrara.weather.android.SelraRaApplication;
import uk.gov.selrara.weather.android.WarningMapActivity;
import uk.gov.selrara.weather.android.gdpr.CmpLaunchingActivity;
import uk.gov.selrara.weather.android.injection.modules.WarningCancelledModule;
import uk.gov.selrara.weather.android.model.MetLocation;
import uk.gov.selrara.weather.android.model.warnings.Warning;
import uk.gov.selrara.weather.android.model.warnings.WarningWithLocations;

/**
 * Shows information for a cancelled warning
 */
public class WarningCancelledActivity extends CmpLaunchingActivity {

    WarningTimeSteps warningRepository;

    PreferencesManager settingsRepository;

    // Private Members
    private WarningCancelledBinding binding;

    private void injectDependencies() {
        SelraRaApplication.getInstance().getComponent()
                .warningCancelledComponent(new WarningCancelledModule())
                .injectCancelled(WarningCancelledActivity.this);
    }

    /**
     * The warning travels as a single extra, which onCreate reads back under the same key and
     * casts to WarningWithLocations.
     */
    public static void start(Activity activity, WarningWithLocations warningWithLocations) {
        Intent intent = new Intent(activity, WarningCancelledActivity.class);
        intent.putExtra("warning", warningWithLocations);
        activity.startActivity(intent);
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private String buildSubtitle(String warningLevel, List<String> weatherTypes) {
        // Fills a string resource with the capitalised level and the weather types as formatted by
        // WarningIcons.
        return getString(2132018003, StringUtils.capitalise(warningLevel), WarningIcons.formatWeatherTypes(weatherTypes));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = WarningCancelledBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        injectDependencies();
        setupToolbar();

        WarningWithLocations warningWithLocations = (WarningWithLocations) getIntent().getExtras().get("warning");
        Warning warning = warningWithLocations.getWarning();
        binding.subtitle.setText(buildSubtitle(warning.getWarningLevel(), warning.getWeather()));

        // When the warning has no update description, an empty string is shown.
        binding.description.setText(warning.getWarningUpdateDescription().or(""));

        // Each location becomes its formatted name, and the names are joined with a comma and a
        // space; two locations A and B give "A, B".
        List<String> locationNames = Lists.transform(warningWithLocations.getLocations(),
                MetLocation::getFormattedLocationName);
        binding.locations.setText(StringUtils.join(locationNames, ", "));

        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        binding.seeAllWarnings.setVisibility(warningRepository.isWarningMapEnabled() ? View.VISIBLE : View.GONE);
        binding.seeAllWarnings.setOnClickListener(view -> openWarningMap());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home is handled here; every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void openWarningMap() {
        // The source value tells this screen's taps apart from those of the other screens that log
        // the same event.
        Analytics.logEvent("see_all_warnings_tap", ImmutableMap.of("source", "warning_cancellation"));
        WarningMapActivity.launch(this);
    }
}
