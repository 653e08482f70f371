// Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls.
package com.google.android.gms.ads;

/** Told when an ad view's request has loaded or failed. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
