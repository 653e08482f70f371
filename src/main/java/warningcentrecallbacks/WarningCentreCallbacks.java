package warningcentrecallbacks;

import uk.gov.selrara.weather.android.model.warnings.WarningWithLocations;

/** What the warning centre's presenter asks of its screen. */
public interface WarningCentreCallbacks {

    void openExpandedMap();

    void openWarningMap();

    void onWarningSelected(WarningWithLocations warningWithLocations, int position);
}
