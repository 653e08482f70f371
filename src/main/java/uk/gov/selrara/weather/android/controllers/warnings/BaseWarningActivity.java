package uk.gov.selrara.weather.android.controllers.warnings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.disposables.Disposable;

import java.util.List;

import uk.gov.selrara.weather.android.model.MetLocation;
import uk.gov.selrara.weather.android.model.warnings.WarningWithLocations;
import uk.gov.selrara.weather.android.ui.warnings.WarningPresenter;

import util.ConnectivityUtils;

/**
 * Base of the screens that show warnings in detail. Before the subclass builds its views it reads
 * its arguments, restores its state and gets its presenter; it shows a warning at one of the
 * locations the warning covers (the one picked last, else the first) and tells the subclass when
 * the connection or the picked location changes.
 */
public abstract class BaseWarningActivity extends AppCompatActivity {

    int selectedIndex;
    String selectedWarningId;
    boolean autoSelect = true;
    final WarningIndexer warningIndexer = new WarningIndexer();
    private MetLocation selectedLocation;
    private Disposable connectivity;

    public abstract WarningPresenter getPresenter();

    protected abstract void onLocationChanged(MetLocation selectedLocation);

    public abstract void readIntentArguments();

    public abstract void restoreState(Bundle savedInstanceState);

    public abstract void injectDependencies();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs after both reads, so what the subclass takes from the intent and the
        // saved state is set before it gets its presenter.
        readIntentArguments();
        restoreState(savedInstanceState);
        injectDependencies();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first answer is the state now, not a change.
        connectivity = ConnectivityUtils.observeConnectivity().skip(1).subscribe(this::onConnectivityChanged);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disposes the subscription made at the last onResume; changes while paused are not heard.
        connectivity.dispose();
    }

    /** Subclasses redraw what failed to load while offline. */
    public void onConnectivityChanged(boolean connected) {
    }

    void showWarning(WarningWithLocations warningWithLocations) {
        List<MetLocation> locations = warningWithLocations.getLocations();
        // Keeps the last picked location while this warning still covers it; otherwise falls back
        // to the first location, or null when the warning covers none.
        if (selectedLocation == null || !locations.contains(selectedLocation)) {
            selectedLocation = locations.isEmpty() ? null : locations.get(0);
        }
        // The location passed may be null when the warning has no locations.
        getPresenter().showLocation(warningWithLocations, selectedLocation);
    }

    /** The user picked one of the locations that the warning shown covers. */
    public void selectLocation(MetLocation location) {
        selectedLocation = location;
        onLocationChanged(location);
    }

    static final class WarningIndexer {

        /** The position of the warning with this id (in any case), or 0, the first, when none has it. */
        int indexOf(String warningId, List<WarningWithLocations> warnings) {
            for (int i = 0; i < warnings.size(); i++) {
                // equalsIgnoreCase(null) is false, so a null id never matches and the result is 0.
                if (warnings.get(i).getWarning().getWarningId().equalsIgnoreCase(warningId)) {
                    return i;
                }
            }
            // Also 0 for an empty list, so a caller must check the list is not empty before
            // indexing with this.
            return 0;
        }
    }
}
