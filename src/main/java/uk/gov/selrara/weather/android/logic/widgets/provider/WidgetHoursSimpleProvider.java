package uk.gov.selrara.weather.android.logic.widgets.provider;

import widgetbase.BaseWidgetProvider;

/**
 * Hour-based widget provider; all of its behaviour comes from BaseWidgetProvider.
 */
public class WidgetHoursSimpleProvider extends BaseWidgetProvider {
}
