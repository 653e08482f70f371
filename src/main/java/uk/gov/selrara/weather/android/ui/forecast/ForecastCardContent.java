/*
 * A vertical LinearLayout that serves as the body of a forecast card, pushed down by the
 * forecast_card_margin_top dimension.
 */
package uk.gov.selrara.weather.android.ui.forecast;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import uk.gov.selrara.weather.android.R;

public class ForecastCardContent extends LinearLayout {

  public ForecastCardContent(Context context, AttributeSet attrs) {
    super(context, attrs);
    configure(context, attrs);
  }

  private void configure(Context context, AttributeSet attrs) {
    Resources res = context.getResources();
    // Only top padding is set, and left, right and bottom become zero.
    setPadding(0, res.getDimensionPixelSize(R.dimen.forecast_card_margin_top), 0, 0);
    setOrientation(VERTICAL);
  }
}
