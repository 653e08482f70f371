/*
 * Shows the screen that explains why ads appear and lets the user buy or restore a purchase
 * through the billing controller. The presenter renders the view and its states. The activity
 * listens for billing, subscription and purchase callbacks and redraws the presenter's view when
 * they fire. Connection starts in onResume, purchases refresh once billing reports ready, and the
 * controller is disposed in onDestroy.
 */
package uk.gov.selrara.weather.android.controllers.settings.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import javax.inject.Inject;

import preferences.PreferencesManager;

import timber.log.Timber;
import uk.gov.selrara.weather.android.SelraRaApplication;
import uk.gov.selrara.weather.android.RequestCode;
import uk.gov.selrara.weather.android.billing.BillingController;
import uk.gov.selrara.weather.android.billing.PurchaseListener;
import uk.gov.selrara.weather.android.billing.SubscriptionListener;
import uk.gov.selrara.weather.android.billing.BillingListener;
import uk.gov.selrara.weather.android.gdpr.CmpLaunchingActivity;
import uk.gov.selrara.weather.android.injection.modules.WhyAdsActivityModule;
import uk.gov.selrara.weather.android.network.NetworkChecker;
import uk.gov.selrara.weather.android.ui.settings.billing.WhyAdsPresenter;

public class WhyAdsActivity extends CmpLaunchingActivity implements WhyAdsView,
															BillingListener,
															SubscriptionListener,
															PurchaseListener {
    @Inject BillingController billingController;
	@Inject PreferencesManager settingsStore;
	@Inject WhyAdsPresenter presenter;

	private void injectDependencies() {
		SelraRaApplication.getInstance()
				.getAppComponent()
				.plus(new WhyAdsActivityModule(this, this))
				.inject(this);
	}

	/*
		Checks if a purchase or subscription can be made
	 */
	private boolean canPurchase() {
	    // The network is checked before the billing connection, so at most one message is shown
	    // per attempt, and the no-network message wins when both fail.
	    if (! NetworkChecker.isNetworkAvailable()) {
            presenter.showNoNetwork();
            return false;
        }

		if (! billingController.isConnected()) {
			presenter.showBillingUnavailable();
			return false;
		}

		return true;
	}

	/*
		Finishes this activity but gives a result code to the previous one
	 */
	private void finishWithResult() {
		// Code 100 with an empty Intent reaches the caller's onActivityResult under the WHY_ADS
		// request code.
		setResult(100, new Intent());
		finish();
	}

	/**
	 * Launch the activity
	 *
	 * @param activity the activity to launch from
	 */
	public static void launch(Activity activity) {
		// Started for a result so the launching activity gets the code that finishWithResult sets.
		activity.startActivityForResult(new Intent(activity, WhyAdsActivity.class),
				RequestCode.WHY_ADS.getCode());
	}

    @Override
    public void onDismiss() {
        finishWithResult();
    }

    @Override
    public void onError(String message) {
        presenter.setErrorMessage(message);
		presenter.updateView();
    }

    @Override
    public void onRetry() {
        presenter.showRetryState();
    }

    @Override
	public ActionBar setupToolbar(Toolbar aToolbar) {
		setSupportActionBar(aToolbar);
		return getSupportActionBar();
	}

	@Override
	public void onContinue() {
		finishWithResult();
	}

	@Override
	public void onRefresh() {
		presenter.updateView();
	}

	@Override
	public void onReload() {
		presenter.updateView();
	}

	@Override
	public void onStatusChanged() {
		// The purchase state is reset before the redraw so the view reflects the new status rather
		// than the earlier one.
		presenter.resetPurchaseState();
		presenter.updateView();
	}

	@Override
	public void onPurchaseCompleted() {
	}

	@Override
	public void onSubscriptionCompleted() {
	}

	@Override
	public void onUpdate() {
		presenter.updateView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Timber.d("onActivityResult( %s , %s , %s", requestCode, resultCode, data);
		// A cancelled result only redraws the view; every result, cancelled or not, is still
		// passed on to the billing controller afterward.
		if (resultCode == Activity.RESULT_CANCELED) {
			presenter.updateView();
		}
		billingController.handleActivityResult( requestCode, resultCode, data);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Must come before createView and the listener registration, which use the injected
		// fields.
		injectDependencies();
        setContentView(presenter.createView(getLayoutInflater()));
        billingController.setBillingListener(this);
        billingController.setSubscriptionListener(this);
        billingController.setPurchaseListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Connects only when not already connected, so returning to the screen does not reconnect;
        // onBillingReady follows once the connection is up.
        if (! billingController.isConnected()) {
			billingController.connect();
        }
    }

    @Override
    public void onBillingReady() {
        billingController.refreshPurchases();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		billingController.dispose();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including the toolbar's up arrow, acts as back; returning true marks
		// the item handled.
		onBackPressed();
		return true;
	}

	@Override
	public void onPurchaseClicked() {
		// Progress is shown only after both checks pass, then the purchase flow starts from this
		// activity.
		if (! canPurchase()) return;
		presenter.showProgress();
		billingController.launchPurchaseFlow(this);
	}

	@Override
	public void onRestoreClicked() {
		if (! canPurchase()) return;
		presenter.showProgress();
		billingController.restorePurchases();
	}
}
