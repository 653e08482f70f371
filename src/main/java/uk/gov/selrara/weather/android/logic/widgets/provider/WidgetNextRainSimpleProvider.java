package uk.gov.selrara.weather.android.logic.widgets.provider;

import widgetbase.BaseWidgetProvider;

/**
 * Next-rain widget provider; all of its behaviour comes from BaseWidgetProvider.
 */
public class WidgetNextRainSimpleProvider extends BaseWidgetProvider {
}
