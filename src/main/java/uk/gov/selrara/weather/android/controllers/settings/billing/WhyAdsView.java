package uk.gov.selrara.weather.android.controllers.settings.billing;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

/** What the remove-ads page's buttons ask of its screen. */
public interface WhyAdsView {
    /**
     * Hands back the action bar made from the toolbar, so the caller can set it up further.
     */
    ActionBar setupToolbar(Toolbar toolbar);

    void onDismiss();

    void onContinue();

    void onPurchaseClicked();

    void onRestoreClicked();

    /** The retry button: redraw the page from the current state. */
    void onRefresh();
}
