package uk.gov.selrara.weather.android.ui.warnings;

import uk.gov.selrara.weather.android.model.MetLocation;
import uk.gov.selrara.weather.android.model.warnings.WarningWithLocations;

/** What the warning screens ask of their presenters alike. */
public interface WarningPresenter {

    /**
     * Shows the empty state, for when no warning is in force.
     */
    void showNoWarnings();

    /** Shows the warning with {@code location}, one of those it covers (or null), picked out. */
    void showLocation(WarningWithLocations warningWithLocations, MetLocation location);
}
