package uk.gov.selrara.weather.android.logic.widgets.provider;

import widgetbase.BaseWidgetProvider;

/**
 * Day-based widget provider; all of its behaviour comes from BaseWidgetProvider.
 */
public class WidgetDaysSimpleProvider extends BaseWidgetProvider {
}
