/*
 * Screen that shows privacy policy text with tappable links and two buttons that open external
 * privacy pages in a custom tab. Because it extends the consent-launching base and injects the SDK
 * in onCreate, the base can open the consent banner on resume while the SDK is still
 * uninitialised. Up navigation just finishes the screen.
 */
package uk.gov.selrara.weather.android.gdpr;

import uk.gov.selrara.weather.android.databinding.ActivityPrivacyPolicyBinding;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.res.ResourcesCompat;

import uk.gov.selrara.weather.android.SelraRaApplication;
import uk.gov.selrara.weather.android.R;

public class PrivacyPolicyActivity extends CmpLaunchingActivity { // This extends from this class to enable the managed cookie consent dialogue

    private ActivityPrivacyPolicyBinding binding;

    /**
     * Creates and Activity Intent and launches Privacy Policy
     *
     * @param activity The origin Activity
     */
    public static void launch(Activity activity) {
        // Explicit intent with no extras, started from the caller's context.
        Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
        activity.startActivity(intent);
    }

    private static void openUrl(View view, String url) {
        Context context = view.getContext();
        // The toolbar colour comes from app resources.
        CustomTabColorSchemeParams params = new CustomTabColorSchemeParams.Builder()
                .setToolbarColor(ResourcesCompat.getColor(context.getResources(), R.color.purple_400, null)).build();
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setShowTitle(true)
                .setDefaultColorSchemeParams(params)
                .build();
        // If no app can handle the custom tab, the exception is swallowed and the tap does
        // nothing.
        try {
            customTabsIntent.launchUrl(context, Uri.parse(url));
        } catch (ActivityNotFoundException ignore) {
        }
    }

    private void setTextWithClickableLinks(TextView textView, @StringRes int stringRes) {
        textView.setText(stringRes);
        // Without this movement method, link spans in the string resource would render but not
        // respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Injection must happen here, before the base onResume reads the SDK field.
        SelraRaApplication.getInstance().getComponent().inject(this);

        binding = ActivityPrivacyPolicyBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);
        // The toolbar was just installed as the support action bar, so this getter returns it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTextWithClickableLinks(binding.privacyPolicyText1, R.string.privacy_policy_1);
        setTextWithClickableLinks(binding.privacyPolicyText6, R.string.privacy_policy_6);
        setTextWithClickableLinks(binding.privacyPolicyText9, R.string.privacy_policy_9);
        setTextWithClickableLinks(binding.privacyPolicyText2, R.string.privacy_policy_2);

        // Both handlers take the context from the tapped view rather than from the activity.
        binding.firebasePrivacyLink.setOnClickListener(view -> openUrl(view, "https://firebase.google.com/support/privacy/"));
        binding.microsoftPrivacyLink.setOnClickListener(view -> openUrl(view, "https://www.microsoft.com/privacy/privacystatement/"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        // The screen is closed by finishing it; returning false reports that navigation was not
        // handled as a normal up action.
        return false;
    }
}
