/*
 * A CardView that, while it is being built, inflates a header holding a title and an info button
 * and adds it as a child. It then styles that header from the ForecastCardView XML attributes.
 * Because the header is added before the XML children are inflated, onFinishInflate brings it to
 * the front again so later children do not cover it. Callers control the info button only through
 * its visibility and click setters.
 */
package uk.gov.selrara.weather.android.ui.forecast;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;


import uk.gov.selrara.weather.android.R;

public class ForecastCardView extends CardView {
  private View headerView;
  private View infoButton;

  public ForecastCardView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ForecastCardView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initHeader(context, attrs);
  }

  private void initHeader(Context context, AttributeSet attrs) {
    addView(headerView = View.inflate(context, R.layout.forecast_card_header, null));
    TextView titleText = headerView.findViewById(R.id.forecast_card_title);
    infoButton = headerView.findViewById(R.id.forecast_card_info);
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ForecastCardView);
    try {
      // The top padding from the dimension at index 3 replaces the title's own top padding only
      // when it is nonzero, so a missing attribute keeps the layout's padding.
      int paddingTop = ta.getDimensionPixelSize(3, 0);
      if (paddingTop != 0) {
        titleText.setPadding(titleText.getPaddingLeft(), paddingTop, titleText.getPaddingRight(),
            titleText.getPaddingBottom());
      }
      String title = ta.getString(1);
      titleText.setText(title);
      // The colour at index 2 falls back to token_text_primary when absent.
      titleText.setTextColor(ta.getColor(2,
          ContextCompat.getColor(context, R.color.token_text_primary)));
      // The info button is visible unless the boolean at index 0 says otherwise.
      setInfoButtonVisible(ta.getBoolean(0, true));
      // The title is reused in the button's spoken description, for example "Key to Pollen".
      infoButton.setContentDescription(String.format("Key to %s", title));
    } finally {
      // The TypedArray is recycled in finally, so it is released even if styling throws.
      ta.recycle();
    }
  }

  @Override protected void onFinishInflate() {
    super.onFinishInflate();
    headerView.bringToFront();
  }

  public void setInfoButtonVisible(boolean visible) {
    infoButton.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void setOnInfoClickListener(OnClickListener listener) {
    infoButton.setOnClickListener(listener);
  }
}
