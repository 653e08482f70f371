/*
 * Hosts the settings page. onCreate asks the application's dependency component for the settings
 * pieces, injects them into this activity and inflates the injected SettingsScreen as its content.
 * The screen reports taps back through the SettingsCallbacks methods. Each of these starts another
 * activity, opens the consent banner or a dialog, or hands off to an email or dialler app.
 * onResume redraws the screen on each return, and first tells it when consent state has changed,
 * so edits made in the launched screens show up here. binding and cmpState are empty until
 * onCreate has run the injection, so onResume and the callbacks that use them depend on that
 * order.
 */
package uk.gov.selrara.weather.android.controllers.settings;

import utils.AccessibilityUtils;
import utils.ActivityUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import consent.ConsentState;

import javax.inject.Provider;

import preferences.PreferencesManager;

import uk.gov.selrara.weather.android.RequestCode;

import settingscallbacks.SettingsCallbacks;

import settingsscreen.SettingsScreen;

import uk.gov.selrara.weather.android.R;
import uk.gov.selrara.weather.android.SelraRaApplication;
import uk.gov.selrara.weather.android.acknowledgements.AcknowledgementsActivity;
import uk.gov.selrara.weather.android.billing.BillingFlow;
import uk.gov.selrara.weather.android.controllers.settings.customise.SettingsCustomiseActivity;
import uk.gov.selrara.weather.android.controllers.settings.notifications.SettingsNotificationsActivity;
import uk.gov.selrara.weather.android.gdpr.CmpLaunchingActivity;
import uk.gov.selrara.weather.android.gdpr.PrivacyPolicyActivity;
import uk.gov.selrara.weather.android.injection.modules.SettingsModule;
import uk.gov.selrara.weather.android.markdown.MarkdownActivity;

/**
 * Activity class to implement the settings page
 */
public class SettingsActivity extends CmpLaunchingActivity implements SettingsCallbacks {

    /**
     * Built once, when the class loads, from the platform's build values plus a fixed app version
     * line, and appended to the body of each feedback email.
     */
    private static final String deviceDetails =
            "Android Version: " + Build.VERSION.RELEASE + "\n" +
                    "Device Model: " + Build.MODEL + "\n" +
                    "App Version: 2.46.10";

    PreferencesManager settingsRepository;

    Provider<AlertDialog.Builder> dialogProvider;

    /**
     * The screen that builds the layout and is told about consent changes, refreshes, and
     * unavailable email or dialler apps. inject fills it in onCreate.
     */
    SettingsScreen binding;

    /**
     * Reports whether consent has changed; checked on every resume.
     */
    ConsentState cmpState;

    /**
     * Starts the page for a result under the SETTINGS request code, so the fragment's result
     * handling can tell this page's return apart from other results.
     */
    public static void launch(Fragment fragment) {
        Intent intent = new Intent(fragment.getContext(), SettingsActivity.class);
        fragment.startActivityForResult(intent, RequestCode.SETTINGS.getCode());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must come after super.onCreate and before setContentView, because binding is
        // null until inject fills it. The module gets this activity as the SettingsCallbacks that
        // the screen's taps come back to.
        SelraRaApplication.getInstance().getComponent()
                .settingsComponent(new SettingsModule(this, this))
                .inject(this);

        setContentView(binding.inflate(getLayoutInflater()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the toolbar behaves like back. Every item is reported as handled, so no further
        // menu handling runs.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityUtils.onActivityPaused(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Consent may have been edited in the banner or in another screen while this page was in
        // the background. The screen is told before its refresh so the redraw reflects the new
        // state.
        if (cmpState.hasChanged()) {
            binding.onConsentChanged();
        }

        if (null != binding) {
            binding.refresh();
        }
    }

    @Override
    public void openNotifications() {
        SettingsNotificationsActivity.launch(this);
    }

    @Override
    public void openCustomise() {
        SettingsCustomiseActivity.launch(this);
    }

    @Override
    public void openAcknowledgements() {
        AcknowledgementsActivity.launch(this);
    }

    @Override
    public void openBilling() {
        BillingFlow.launch(this);
    }

    @Override
    public void openTermsAndConditions() {
        MarkdownActivity.open(this, getString(R.string.terms_and_conditions_markdown));
    }

    @Override
    public void openPrivacyPolicy() {
        PrivacyPolicyActivity.launch(this);
    }

    @Override
    public void showPrivacyBanner() {
        // The banner is reopened only once it has been shown at least once. Otherwise a dialog
        // says privacy settings are unavailable, with a single dismiss button.
        if (getOneTrustSDK().hasBannerEverBeenShown()) {
            getOneTrustSDK().openBanner(this);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.privacy_settings_unavailable_title)
                    .setMessage(R.string.privacy_settings_unavailable_message)
                    .setNegativeButton(R.string.privacy_settings_dismiss, (dialog, which) -> ignoreDialogClick(dialog, which))
                    .setCancelable(true)
                    .create()
                    .show();
        }
    }

    @Override
    public ActionBar setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);

        return getSupportActionBar();
    }

    /**
     * Does nothing, because an AlertDialog button already dismisses the dialog on its own.
     */
    private static void ignoreDialogClick(DialogInterface dialog, int which) {
    }

    @Override
    public void sendFeedbackEmail() {
        // A SENDTO intent with a mailto URI matches only email apps. If none can take it, the
        // screen shows its email-unavailable message and nothing is started.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "enquiries@forecast.example", null));
        if (!AccessibilityUtils.canHandleIntent(this, intent)) {
            binding.showEmailUnavailable();
            return;
        }

        // Recipient, subject and a body ending with the device details are added only after the
        // check, so the check runs on the bare mailto intent.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"enquiries@forecast.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Skyline Forecast Android feedback");
        String message = "Feedback:\n\n\n\nYour device and App details to help us:\n-\n" + deviceDetails;
        intent.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(intent);
    }

    @Override
    public void callSupport() {
        // The check for an app that handles ACTION_DIAL runs before the number is set as data;
        // when none does, the screen shows its dialler-unavailable state. ACTION_DIAL opens the
        // dialler with the number filled in and does not place the call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL);

        if (!AccessibilityUtils.canHandleIntent(this, callIntent)) {
            binding.showDialerUnavailable();
            return;
        }

        callIntent.setData(Uri.fromParts("tel", "01632960100", null));
        startActivity(callIntent);
    }
}
