// Stand-in for the OneTrust headless SDK (not served by any registry): only the members the app
// calls. Consent lives in SharedPreferences like the SDK's: the group consents in its own file, the
// IAB TCF values (IABTCF_*) in the default preferences. The banner is a plain dialog with
// "Accept all" and "Reject all"; until one is chosen shouldShowBanner() answers true.
package com.onetrust.otpublishers.headless.Public;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OTPublishersHeadlessSDK {

    private static final String STORE = "OTT_stand_in";
    private static final String[] GROUPS = {"C0001", "C0002", "C0003", "C0004"};
    private static final int PURPOSES = 11;

    private final Context context;
    private final List<OTEventListener> listeners = new ArrayList<>();

    public OTPublishersHeadlessSDK(Context context) {
        this.context = context.getApplicationContext();
    }

    private SharedPreferences store() {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** The SDK fetches its data from the CDN and answers on the main thread; here it always starts. */
    public void startSDK(String domainUrl, String domainId, String language, OTSdkParams params, OTCallback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onSuccess(new OTResponse("OneTrust", 200, "SDK started for " + domainId, "")));
    }

    public void addEventListener(OTEventListener listener) {
        listeners.add(listener);
    }

    /** 1 consent given, 0 not given, -1 no choice made yet. Strictly necessary (C0001) is always 1. */
    public int getConsentStatusForGroupId(String groupId) {
        return "C0001".equals(groupId) ? 1 : store().getInt(groupId, -1);
    }

    public boolean shouldShowBanner() {
        return !store().contains("C0002");
    }

    public int isBannerShown(Context context) {
        return store().getBoolean("bannerShown", false) ? 1 : 0;
    }

    public JSONObject getDomainInfo() {
        try {
            JSONArray groups = new JSONArray();
            for (String group : GROUPS) {
                groups.put(new JSONObject().put("CustomGroupId", group).put("Status", getConsentStatusForGroupId(group)));
            }
            return new JSONObject().put("Groups", groups);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void showBannerUI(AppCompatActivity activity) {
        store().edit().putBoolean("bannerShown", true).apply();
        new AlertDialog.Builder(activity)
                .setTitle("Your privacy")
                .setMessage("We and our partners use cookies and similar technologies to measure how the app is used and to show adverts. You can accept or reject them, and change your choice at any time in Settings.")
                .setCancelable(false)
                .setPositiveButton("Accept all", (dialog, which) -> choose(true))
                .setNegativeButton("Reject all", (dialog, which) -> choose(false))
                .show();
        for (OTEventListener listener : new ArrayList<>(listeners)) {
            listener.onShowBanner(new OTUIDisplayReason(0, "banner"));
        }
    }

    private void choose(boolean accept) {
        SharedPreferences.Editor groups = store().edit();
        for (String group : GROUPS) {
            groups.putInt(group, accept || "C0001".equals(group) ? 1 : 0);
        }
        groups.apply();
        StringBuilder bits = new StringBuilder();
        for (int i = 0; i < PURPOSES; i++) {
            bits.append(accept ? '1' : '0');
        }
        // The TC string stored here is a plain marker with a timestamp, not the encoded consent
        // string that the IAB TCF standard defines, so a TCF decoder cannot parse it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("IABTCF_TCString", (accept ? "ACCEPT" : "REJECT") + "-stand-in-" + System.currentTimeMillis())
                .putString("IABTCF_PurposeConsents", bits.toString())
                .putString("IABTCF_PurposeLegitimateInterests", bits.toString())
                .apply();
        for (OTEventListener listener : new ArrayList<>(listeners)) {
            if (accept) {
                listener.onBannerClickedAcceptAll();
            } else {
                listener.onBannerClickedRejectAll();
            }
            listener.onHideBanner();
            listener.allSDKViewsDismissed("Banner");
        }
    }
}
