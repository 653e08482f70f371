/*
 * Opens from a weather-warning notification tap and routes the user to the right warning screen.
 * It always fetches the active warnings and saves them, and it fetches the cancelled ones too when
 * the notification was a cancellation. At the same time it loads the saved locations on a
 * background thread. Once both warning lists arrive, it pairs the chosen warnings with the saved
 * locations and looks for the warning id from the notification. Depending on the result, it opens
 * the cancelled, expired or warning-centre screen, or shows a no-alerts or no-connection dialog
 * whose OK closes the screen.
 */
package uk.gov.selrara.weather.android.controllers.notifications.warnings;

import analytics.Analytics;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import utils.AccessibilityUtils;

import warningdata.WarningTimeSteps;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import services.WarningsResponse;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.inject.Provider;

import store.LocationStore;

import logging.AppLogger;

import org.joda.time.format.DateTimeFormat;

import uk.gov.selrara.weather.android.SelraRaApplication;
import uk.gov.selrara.weather.android.R;
import uk.gov.selrara.weather.android.controllers.warnings.WarningCancelledActivity;
import uk.gov.selrara.weather.android.controllers.warnings.WarningCancelledExpiredActivity;
import uk.gov.selrara.weather.android.controllers.warnings.WarningCentreActivity;
import uk.gov.selrara.weather.android.gdpr.ConsentStatusKt;
import uk.gov.selrara.weather.android.injection.modules.NotificationWarningModule;
import uk.gov.selrara.weather.android.model.warnings.Warning;
import uk.gov.selrara.weather.android.model.warnings.WarningWithLocations;
import uk.gov.selrara.weather.android.model.warnings.Warnings;
import uk.gov.selrara.weather.android.model.warnings.WarningsParams;
import uk.gov.selrara.weather.android.notifications.PinpointSettings;

public class NotificationWarningLoaderActivity extends AppCompatActivity {

    WarningsResponse warningService;
    WarningTimeSteps warningRepository;
    Provider<AlertDialog.Builder> dialogBuilderProvider;
    /**
     * Read from the "cancellation" extra, false when absent; it selects both which list is used
     * and which screens are reached.
     */
    private boolean isCancellation;
    private WarningsParams warningsParams;
    private CompositeDisposable disposables;
    /**
     * Volatile because it is written on the background thread from loadSavedLocationsInBackground
     * and read on the main thread in handleWarnings.
     */
    private volatile List savedLocations;

    /**
     * The location read starts before the network request so it can finish while the warnings are
     * downloading.
     */
    private void loadWarnings() {
        loadSavedLocationsInBackground();
        fetchWarnings();
    }

    private void fetchWarnings() {
        // For a non-cancellation an empty Warnings stands in, so zip still gets one item from each
        // source and emits exactly one pair.
        Observable<Warnings> fetchCancelled = isCancellation ? warningService.fetchCancelled(warningsParams).toObservable() : Observable.just(new Warnings());
        Observable<Warnings> fetchActive = warningService.fetchActive(warningsParams).toObservable();

        // The active list is saved in every case, even for a cancellation. An error from either
        // request goes to handleLoadError instead of handleWarnings.
        disposables.add(Observable.zip(fetchActive.doOnNext(warnings -> saveWarnings(warnings)), fetchCancelled,
                (activeWarnings, cancelledWarnings) -> selectWarnings(activeWarnings, cancelledWarnings))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(warnings -> handleWarnings(warnings), error -> handleLoadError(error)));
    }

    /**
     * Matches ids case-insensitively and returns the first hit, or null; a null warningId never
     * matches because equalsIgnoreCase(null) is false.
     */
    private WarningWithLocations findWarningWithLocations(List<WarningWithLocations> warningsWithLocations, String warningId) {
        WarningWithLocations match = null;

        for (WarningWithLocations existing : warningsWithLocations) {
            if (existing.getWarning().getWarningId().equalsIgnoreCase(warningId)) {
                match = existing;
                break;
            }
        }

        return match;
    }

    private void injectDependencies() {
        SelraRaApplication.getInstance().getComponent().withNotificationWarningModule(new NotificationWarningModule(this)).inject(this);
    }

    private void saveWarnings(Warnings warnings) {
        warningRepository.save(warnings);
    }

    /**
     * Runs inside zip, so both lists have arrived before one is chosen.
     */
    private Warnings selectWarnings(Warnings active, Warnings cancelled) {
        return isCancellation ? cancelled : active;
    }

    private void onNoWarningDialogOk(DialogInterface dialog, int i) {
        finish();
    }

    private void loadSavedLocations() {
        savedLocations = LocationStore.getLocations();
    }

    private void onNetworkErrorDialogOk(DialogInterface dialog, int i) {
        finish();
    }

    public static Intent createIntent(
            Context context,
            String warningId,
            String severityLevel,
            boolean cancellation,
            String previousVersion,
            String updatedVersion,
            String messageSentDate,
            String pinpointCampaignId,
            String pinpointCampaignActivityId,
            String pinpointTreatmentId
    ) {
        Intent intent = new Intent(context, NotificationWarningLoaderActivity.class);
        intent.putExtra("warningId", warningId);
        intent.putExtra("severityLevel", severityLevel);
        intent.putExtra("cancellation", cancellation);
        intent.putExtra("previousVersion", previousVersion);
        intent.putExtra("updatedVersion", updatedVersion);
        intent.putExtra("messageSentDate", messageSentDate);
        intent.putExtra("pinpoint.pinpointCampaignId", pinpointCampaignId);
        intent.putExtra("pinpoint.pinpointCampaignActivityId", pinpointCampaignActivityId);
        intent.putExtra("pinpoint.pinpointTreatmentId", pinpointTreatmentId);
        return intent;
    }

    private void handleWarnings(Warnings warnings) {
        List<Warning> activeWarnings = warnings.getOnlyActiveWarnings();
        // savedLocations is filled by a separate thread started in loadWarnings; read here if that
        // thread has not finished before the network result arrives.
        if (savedLocations == null) {
            loadSavedLocations();
        }
        // The repository filters the active warnings by the saved locations; savedLocations must
        // be non-null here, which the read just above ensures.
        List<WarningWithLocations> warningWithLocations = warningRepository.filterByAlertTypes(activeWarnings, new HashSet(savedLocations));
        WarningWithLocations matchedWarning = findWarningWithLocations(warningWithLocations, warningsParams.getWarningId());
        if (isFinishing()) { //Skip processing and refuse to show dialogs if we're done
            return;
        }

        if (isCancellation) {
            // Finishing before starting the next screen removes this loader from the back stack.
            finish();

            if (matchedWarning == null) {
                openExpiredWarning();
            } else {
                WarningCancelledActivity.start(this, matchedWarning);
            }
        } else {
            boolean found = matchedWarning != null;
            // The load result is logged only outside the cancellation flow, as "success" or
            // "notFound".
            SelraRaApplication.getAppComponent().getEventLogger().logWarningLoad(found ? "success" : "notFound", warningsParams);
            boolean consent = ConsentStatusKt.isPerformanceConsentGiven(this);
            LocationStore.saveLocations(savedLocations, consent);
            // The dialog appears only when the id was not found and no warning matched any
            // location. For example, an unknown id with two other matching warnings still opens
            // the warning centre with found set to false.
            if (!found && (warningWithLocations == null || warningWithLocations.isEmpty())) {
                AlertDialog.Builder dialog = dialogBuilderProvider.get();
                dialog.setTitle(getString(R.string.no_alerts_message_title))
                        .setMessage(getString(R.string.no_alerts_message_body))
                        .setPositiveButton(getString(android.R.string.ok), (d, i) -> onNoWarningDialogOk(d, i)).setCancelable(false).create().show();
            } else {
                finish();
                WarningCentreActivity.startExpired(this, warningWithLocations, warningsParams.getWarningId(), found);
            }
        }
    }

    /**
     * Skipped when locations are already held, for example on onRestart after an earlier load.
     */
    private void loadSavedLocationsInBackground() {
        if (savedLocations == null) {
            new Thread(() -> loadSavedLocations()).start();
        }
    }

    private void handleLoadError(Throwable error) {
        AppLogger.error(error, "Error loading warnings");
        // A failed cancellation load falls back to the expired screen without a dialog; any other
        // failure shows the no-connection dialog.
        if (isCancellation) {
            if (isFinishing()) { //Skip processing and refuse to show dialogs if we're done
                return;
            }

            finish();
            openExpiredWarning();
        } else {
            showNetworkError();
        }
    }

    private void showNetworkError() {
        // The network error is logged before the isFinishing check, so it is recorded even when no
        // dialog is shown.
        SelraRaApplication.getAppComponent().getEventLogger().logWarningLoad("networkError", warningsParams);
        if (isFinishing()) { //Skip processing and refuse to show dialogs if we're done
            return;
        }

        AlertDialog.Builder dialog = dialogBuilderProvider.get();
        // The dialog cannot be cancelled, so OK is the only way out, and it closes this screen.
        dialog.setTitle(getString(R.string.no_connection_message_title))
                .setMessage(getString(R.string.no_connection_message_body))
                .setPositiveButton(getString(android.R.string.ok), (d, i) -> onNetworkErrorDialogOk(d, i)).setCancelable(false).create().show();
    }

    private void openExpiredWarning() {
        WarningCancelledExpiredActivity.start(this, warningsParams.getWarningLevel());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        disposables = new CompositeDisposable();

        super.onCreate(savedInstanceState);
        injectDependencies();
        // Every field read below comes from the extras written by createIntent.
        Bundle bundle = getIntent().getExtras();

        setContentView(R.layout.activity_notification_warning_loader);
        warningsParams = new WarningsParams();

        warningsParams.setWarningId(bundle.getString("warningId"));
        warningsParams.setWarningLevel(bundle.getString("severityLevel"));
        warningsParams.setPreviousVersion(bundle.getString("previousVersion"));
        warningsParams.setUpdatedVersion(bundle.getString("updatedVersion"));
        warningsParams.setMessageSentDate(bundle.getString("messageSentDate"));

        isCancellation = bundle.getBoolean("cancellation", false);
        String currentDate = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss").withLocale(Locale.UK).print(System.currentTimeMillis());
        // nullToEmpty is needed because Guava's ImmutableMap rejects null values.
        Analytics.logEvent("pushTapped", ImmutableMap.of("warningId", Strings.nullToEmpty(warningsParams.getWarningId()), "severityLevel", Strings.nullToEmpty(warningsParams.getWarningLevel()), "pushDate", currentDate));
        PinpointSettings.trackCampaign(
                bundle.getString("pinpoint.pinpointCampaignId"),
                bundle.getString("pinpoint.pinpointCampaignActivityId"),
                bundle.getString("pinpoint.pinpointTreatmentId")
        );

        loadWarnings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AccessibilityUtils.dispose(disposables);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing drops a request still in flight; onRestart then starts the whole load again.
        disposables.clear();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs the full fetch again, reusing savedLocations if the background read already filled
        // it.
        loadWarnings();
    }
}
