package callbacks;

import java.util.List;

/** Receives the saved locations that a repository loaded. */
public interface LocationsCallback {
    /**
     * The list is raw, so receivers must cast its items.
     */
    void onLocationsLoaded(List locations);
}
