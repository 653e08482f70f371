/*
 * Static setters, one per SettingsActivity field, each storing its argument as given, null
 * included; nothing ties them together, so the caller must call every one the activity needs
 * before the activity reads those fields.
 */
package uk.gov.selrara.weather.android.controllers.settings;

import androidx.appcompat.app.AlertDialog;

import consent.ConsentState;
import javax.inject.Provider;
import preferences.PreferencesManager;
import settingsscreen.SettingsScreen;

/** Sets SettingsActivity's package-private @Inject fields, as Dagger's generated injector would. */
public final class SettingsActivity_MembersInjector {

    /**
     * Private, so the class is never instantiated; only its static methods are used.
     */
    private SettingsActivity_MembersInjector() {
    }

    public static void injectSettingsRepository(SettingsActivity instance, PreferencesManager settingsRepository) {
        instance.settingsRepository = settingsRepository;
    }

    public static void injectDialogProvider(SettingsActivity instance, Provider<AlertDialog.Builder> dialogProvider) {
        instance.dialogProvider = dialogProvider;
    }

    public static void injectBinding(SettingsActivity instance, SettingsScreen binding) {
        instance.binding = binding;
    }

    public static void injectCmpState(SettingsActivity instance, ConsentState cmpState) {
        instance.cmpState = cmpState;
    }
}
