// Stand-in for the Google Mobile Ads SDK (not served here): only the members the app calls.
package com.google.android.gms.ads.admanager;

/** Told of the app events an ad's creative sends. */
public interface AppEventListener {
    void onAppEvent(String name, String info);
}
