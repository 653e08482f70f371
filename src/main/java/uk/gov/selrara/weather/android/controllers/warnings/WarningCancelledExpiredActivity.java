/*
 * Shows a short notice for a warning that was cancelled or has expired, given only its level.
 * start passes the level as an extra. onCreate inflates the layout, injects the dependencies, sets
 * up the toolbar and fills a subtitle from the capitalised level. A see-all button, visible only
 * when the warning map is enabled, logs a tap and opens the map.
 */
package uk.gov.selrara.weather.android.controllers.warnings;

import uk.gov.selrara.weather.android.databinding.WarningCancelledExpiredBinding;

import utils.StringUtils;

import warningdata.WarningTimeSteps;

import analytics.Analytics;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.google.common.collect.ImmutableMap;

import preferences.PreferencesManager;

import uk.gov.selrara.weather.android.SelraRaApplication;
import uk.gov.selrara.weather.android.WarningMapActivity;
import uk.gov.selrara.weather.android.gdpr.CmpLaunchingActivity;
import uk.gov.selrara.weather.android.injection.modules.WarningCancelledModule;

/**
 * Shows information for a cancelled or expired warning
 */
public class WarningCancelledExpiredActivity extends CmpLaunchingActivity {

    // Package Private Members
    WarningTimeSteps warningRepository;

    PreferencesManager settingsRepository;

    // Class Methods
    public static void start(Activity activity, String warningLevel) {
        // Only the level string is passed, and onCreate reads it back under the same key.
        Intent intent = new Intent(activity, WarningCancelledExpiredActivity.class);
        intent.putExtra("warning_level", warningLevel);
        activity.startActivity(intent);
    }

    // Private Members
    private WarningCancelledExpiredBinding binding;

    private void injectDependencies() {
        // Shares the cancelled-warning module with WarningCancelledActivity but uses the inject
        // method for this class.
        SelraRaApplication.getInstance().getComponent()
                .warningCancelledComponent(new WarningCancelledModule())
                .injectCancelledExpired(WarningCancelledExpiredActivity.this);
    }

    private void setupToolbar() {
        setSupportActionBar(binding.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void openWarningMap() {
        // The source value marks taps from this screen, as distinct from the cancelled-only
        // screen.
        Analytics.logEvent("see_all_warnings_tap", ImmutableMap.of("source", "warning_cancellation_expired"));
        WarningMapActivity.launch(this);
    }

    // Protected Members
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = WarningCancelledExpiredBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The binding must exist before setupToolbar, and injection must happen before
        // warningRepository is read below.
        injectDependencies();
        setupToolbar();

        String warningLevel = getIntent().getExtras().getString("warning_level");
        // The capitalised level is the string resource's one argument.
        binding.subtitle.setText(getString(2132018002, StringUtils.capitalise(warningLevel)));
        binding.seeAllWarnings.setVisibility(warningRepository.isWarningMapEnabled() ? View.VISIBLE : View.GONE);
        binding.seeAllWarnings.setOnClickListener(view -> openWarningMap());

    }

    // Public Members
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only home is handled here; every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
