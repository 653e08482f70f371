package uk.gov.selrara.weather.android.widgets.provider;

import widgetbase.BaseWidgetProvider;

/**
 * Provider for the simple next-rain widget.
 */
public class WidgetNextRainSimpleProvider extends BaseWidgetProvider {

}
