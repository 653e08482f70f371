/*
 * Watches the scroll position of a warnings view and notifies one listener. It reports when a
 * chosen map view has moved above the top of the content and when the bottom is first reached.
 * Both checks run on each scroll change, but only while a listener is set.
 */
package uk.gov.selrara.weather.android.ui.warnings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView containing warnings content
 */
public class WarningsScrollView extends ScrollView {
    private WarningListener listener;

    private boolean bottomReached;

    private View warningMapView;

    public WarningsScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds up the top of this view and of each ancestor until the ancestor whose parent is the
     * root view. This gives a position near window coordinates. Every parent on the way must be a
     * View.
     */
    private int getTopOffset(final View view) {
        int offset = 0;

        if (view.getParent() != view.getRootView()) {
            offset += getTopOffset((View) view.getParent());
        }

        return offset + view.getTop();
    }

    /**
     * Like the bottom check in ForecastScrollView: true once per arrival, reset after scrolling
     * back up.
     */
    private boolean checkBottomReached() {
        final int contentHeight = getChildAt(0).getMeasuredHeight();
        final int visibleBottom = getScrollY() + getHeight();

        if (contentHeight <= visibleBottom) {
            if (bottomReached) {
                return (false);
            }

            bottomReached = true;
            return (true);
        } else {
            bottomReached = false;
            return (false);
        }
    }

    private boolean isWarningMapScrolledOff() {
        if (warningMapView == null) {
            return (false);
        }

        int[] screenLocation = new int[2];
        warningMapView.getLocationInWindow(screenLocation);

        // The map counts as scrolled off when its window y lies above the layout top of the
        // content child.
        return (screenLocation[1] < getTopOffset(getChildAt(0)));
    }

    @Override
    protected void onScrollChanged(final int x, final int y, final int oldx, final int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);

        if (listener == null) {
            return;
        }

        // Unlike the bottom callback this has no latch, so it fires on every scroll while the map
        // stays off.
        if (isWarningMapScrolledOff()) {
            listener.onWarningMapScrolledOff();
        }

        if (checkBottomReached()) {
            listener.onBottomReached();
        }

    }

    public void setListener(final WarningListener listener) {
        this.listener = listener;
    }

    public void setWarningMapView(final View warningMapView) {
        this.warningMapView = warningMapView;
    }
}
