/*
 * Two static setters store SettingsCustomiseActivity's preferences and screen binding as given;
 * the private constructor keeps the class a holder of static methods, and each field stays unset
 * until its setter runs.
 */
package uk.gov.selrara.weather.android.controllers.settings.customise;

import customisescreen.CustomiseScreen;
import preferences.PreferencesManager;

/** Sets SettingsCustomiseActivity's package-private @Inject fields, as Dagger's generated injector would. */
public final class SettingsCustomiseActivity_MembersInjector {

    private SettingsCustomiseActivity_MembersInjector() {
    }

    public static void injectSettingsRepository(SettingsCustomiseActivity instance, PreferencesManager settingsRepository) {
        instance.settingsRepository = settingsRepository;
    }

    public static void injectBinding(SettingsCustomiseActivity instance, CustomiseScreen binding) {
        instance.binding = binding;
    }
}
