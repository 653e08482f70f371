/*
 * Keeps a ScrollView that tells registered listeners about every scroll change and, once per
 * arrival, about reaching the bottom of its content. onScrollChanged drives all of this. It skips
 * the work while nobody has registered. Otherwise it calls checkBottomReached once and then fans
 * the result out to each listener in the order they were added. Listeners can only be added, never
 * removed.
 */
package uk.gov.selrara.weather.android.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class ForecastScrollView extends ScrollView {

    /**
     * Created lazily on the first addScrollListener, so null means nobody has registered yet.
     */
    private List<ScrollListener> scrollListeners;

    /**
     * Remembers whether the last check was already at the bottom, so arriving there is reported
     * only once.
     */
    private boolean bottomReached;

    public ForecastScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns true only on the scroll that first brings the content's end into view. For example,
     * content 1200 tall with scrollY 400 and height 800 gives a visible bottom of 1200, which
     * returns true. A later scroll still at the bottom returns false until the visible bottom
     * drops below 1200 again.
     */
    private boolean checkBottomReached() {

        // Assumes the single child of the ScrollView is already added and measured.
        final int contentHeight = getChildAt(0).getMeasuredHeight();
        final int visibleBottom = getScrollY() + getHeight();

        if (contentHeight <= visibleBottom) {
            if (bottomReached) {
                return false;
            }

            bottomReached = true;
            return true;
        } else {
            bottomReached = false;
            return false;
        }
    }

    public void addScrollListener(final ScrollListener listener) {
        if (scrollListeners == null) {
            scrollListeners = new ArrayList<>();
        }

        scrollListeners.add(listener);
    }

    @Override
    protected void onScrollChanged(final int x, final int y, final int oldx, final int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);

        if (scrollListeners == null) {
            return;
        }

        // Checked once per scroll, so every listener hears of the same arrival at the bottom.
        final boolean reachedBottom = checkBottomReached();
        // Each listener gets onScrolled before onBottomReached for the same event.
        for (final ScrollListener listener : scrollListeners) {
            listener.onScrolled(this, x, y, oldx, oldy);

            if (reachedBottom) {
                listener.onBottomReached();
            }
        }

    }

    @Override
    protected boolean overScrollBy(final int deltaX, final int deltaY, final int scrollX, final int scrollY, final int scrollRangeX, final int scrollRangeY, final int maxOverScrollX, final int maxOverScrollY, final boolean isTouchEvent) {
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    public interface ScrollListener {
        void onScrolled(ScrollView scrollView, int x, int y, int oldX, int oldY);

        void onBottomReached();
    }

}
