package uk.gov.selrara.weather.android.ui.warnings;

/** Told by {@link WarningsScrollView} when the warning map scrolls off and when the bottom is reached. */
public interface WarningListener {
    /**
     * Both callbacks only report what the scroll view saw; what happens next is up to the
     * listener.
     */
    void onWarningMapScrolledOff();

    void onBottomReached();
}
