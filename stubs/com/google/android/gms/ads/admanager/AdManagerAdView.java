// Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls.
// It fetches nothing: loadAd keeps the request (for tests to read) and reports the ad as loaded,
// drawing a plain box of the ad's size.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class AdManagerAdView extends ViewGroup {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private AppEventListener appEventListener;
    private AdManagerAdRequest lastRequest;

    public AdManagerAdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xB0, 0xBE, 0xC5));
    }

    /** Declared in a layout. */
    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xB0, 0xBE, 0xC5));
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /**
     * May be set again here; the SDK throws IllegalStateException once a size is set.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Also settable more than once here, unlike the SDK.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AppEventListener getAppEventListener() {
        return appEventListener;
    }

    public void setAppEventListener(AppEventListener appEventListener) {
        this.appEventListener = appEventListener;
    }

    /** Keeps the request and reports the ad loaded on the next main-thread turn. */
    public void loadAd(AdManagerAdRequest request) {
        lastRequest = request;
        post(() -> {
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    /** Stand-in only, for tests: the request of the last loadAd, or null. */
    public AdManagerAdRequest getLastRequest() {
        return lastRequest;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(px(adSize.getWidth()), px(adSize.getHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    private int px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
