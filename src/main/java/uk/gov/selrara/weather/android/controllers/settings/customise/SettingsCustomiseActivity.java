/*
 * Lets the user change display preferences: the selected option, highlighting and accessible
 * rainfall. onCreate injects the preferences store and the screen, reads the four current values
 * from the store and binds them to the screen. From then on the screen reports each change through
 * the CustomiseCallbacks methods. Each handler records the value in a field and writes to the
 * store only when the value differs from what the store holds. A highlight change also broadcasts
 * a refresh to every widget.
 */
package uk.gov.selrara.weather.android.controllers.settings.customise;

import widgetupdate.WidgetIdProvider;

import analytics.Analytics;

import com.google.common.collect.ImmutableMap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import customisecallbacks.CustomiseCallbacks;

import customisescreen.CustomiseScreen;

import preferences.PreferencesManager;

import uk.gov.selrara.weather.android.SelraRaApplication;
import uk.gov.selrara.weather.android.gdpr.CmpLaunchingActivity;
import uk.gov.selrara.weather.android.injection.modules.SettingsCustomiseModule;
import uk.gov.selrara.weather.android.widgets.WidgetRefreshBroadcastReceiver;

public class SettingsCustomiseActivity extends CmpLaunchingActivity implements CustomiseCallbacks {

    PreferencesManager settingsRepository;
    CustomiseScreen binding;

    /**
     * Local copies of the values bound to the screen, kept current by the handlers.
     */
    private int selectedOption;
    private int savedOption;
    private boolean highlightEnabled;
    private boolean accessibleRainfallEnabled;

    // Private methods
    private void injectDependencies() {
        // Must run before binding or settingsRepository is touched, since both stay null until
        // inject fills them.
        SelraRaApplication.getInstance().getComponent()
                .settingsCustomiseComponent(new SettingsCustomiseModule(this))
                .inject(this);
    }

    /**
     * Sends one refresh broadcast per id from WidgetIdProvider, using the application context.
     * With no widgets the loop sends nothing.
     */
    private void refreshWidgets() {
        Context context = getApplicationContext();

        Integer[] widgetIds = WidgetIdProvider.getWidgetIds(context);
        for (Integer widgetId : widgetIds) {
            Intent intent = WidgetRefreshBroadcastReceiver.buildRefreshIntent(context, widgetId);
            context.sendBroadcast(intent);
        }
    }

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, SettingsCustomiseActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onOptionSelected(int option) {
        this.selectedOption = option;

        // The store is written only on a real change, so re-selecting the current option makes no
        // write.
        if (option != settingsRepository.getSelectedOption()) {
            settingsRepository.setSelectedOption(option);
        }
    }

    @Override
    public ActionBar setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);

        return getSupportActionBar();
    }

    @Override
    public void onHighlightToggled(boolean enabled) {
        highlightEnabled = enabled;

        // Widgets are refreshed only when the stored flag actually flips, so a toggle that repeats
        // the stored value sends no broadcasts.
        if (enabled != settingsRepository.isHighlightEnabled()) {
            settingsRepository.setHighlightEnabled(enabled);
            refreshWidgets();
        }
    }

    @Override
    public void onAccessibleRainfallToggled(boolean enabled) {
        accessibleRainfallEnabled = enabled;
        // The analytics event is logged on every toggle, whether or not the stored value changes.
        Analytics.logEvent("accessible_rainfall_toggle", ImmutableMap.of("enabled", enabled));

        if (enabled != settingsRepository.isAccessibleRainfallEnabled()) {
            settingsRepository.setAccessibleRainfallEnabled(enabled);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectDependencies();
        setContentView(binding.inflate(getLayoutInflater()));

        highlightEnabled = settingsRepository.isHighlightEnabled();
        selectedOption = settingsRepository.getSelectedOption();
        // savedOption is read only here and passed to bind; no handler in this class changes it.
        savedOption = settingsRepository.getSavedOption();
        accessibleRainfallEnabled = settingsRepository.isAccessibleRainfallEnabled();

        binding.bind(highlightEnabled, selectedOption, savedOption, accessibleRainfallEnabled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up behaves like back, and every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }


}
