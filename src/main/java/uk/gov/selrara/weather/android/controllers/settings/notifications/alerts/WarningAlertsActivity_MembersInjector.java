/*
 * Stores WarningAlertsActivity's presenter, alert preferences and notifications manager through
 * one static setter each; arguments are assigned unchecked and in any order, and a field stays
 * unset until its setter is called.
 */
package uk.gov.selrara.weather.android.controllers.settings.notifications.alerts;

import preferences.PreferencesManager;
import presenters.WarningAlertsPresenter;
import uk.gov.selrara.weather.android.notifications.NotificationsManager;

/** Sets WarningAlertsActivity's package-private @Inject fields, as Dagger's generated injector would. */
public final class WarningAlertsActivity_MembersInjector {

    /**
     * Private, so no instance is made; callers use the static setters.
     */
    private WarningAlertsActivity_MembersInjector() {
    }

    public static void injectPresenter(WarningAlertsActivity instance, WarningAlertsPresenter presenter) {
        instance.presenter = presenter;
    }

    public static void injectAlertPreferences(WarningAlertsActivity instance, PreferencesManager alertPreferences) {
        instance.alertPreferences = alertPreferences;
    }

    public static void injectAlertManager(WarningAlertsActivity instance, NotificationsManager alertManager) {
        instance.alertManager = alertManager;
    }
}
