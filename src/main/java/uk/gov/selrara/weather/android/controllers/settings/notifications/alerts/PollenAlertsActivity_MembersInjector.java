/*
 * Static setters that store PollenAlertsActivity's presenter, alert preferences and notifications
 * manager as given; no setter depends on another, and each field stays unset until its own setter
 * runs.
 */
package uk.gov.selrara.weather.android.controllers.settings.notifications.alerts;

import preferences.PreferencesManager;
import presenters.PollenAlertsPresenter;
import uk.gov.selrara.weather.android.notifications.NotificationsManager;

/** Sets PollenAlertsActivity's package-private @Inject fields, as Dagger's generated injector would. */
public final class PollenAlertsActivity_MembersInjector {

    /**
     * Private: the class is a holder of static methods and is never instantiated.
     */
    private PollenAlertsActivity_MembersInjector() {
    }

    public static void injectPresenter(PollenAlertsActivity instance, PollenAlertsPresenter presenter) {
        instance.presenter = presenter;
    }

    public static void injectAlertPreferences(PollenAlertsActivity instance, PreferencesManager alertPreferences) {
        instance.alertPreferences = alertPreferences;
    }

    public static void injectAlertManager(PollenAlertsActivity instance, NotificationsManager alertManager) {
        instance.alertManager = alertManager;
    }
}
