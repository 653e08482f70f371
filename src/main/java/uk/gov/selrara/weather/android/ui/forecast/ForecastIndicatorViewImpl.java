/*
 * Shows a forecast level from 0 to 4 as four bars plus a text label. A level is set either from a
 * number, bucketed by levelFromValue, or from a name, matched by levelFromName. Either setter then
 * calls refresh, which paints the first level bars with lowDrawable tinted by levelColors and
 * writes the label. Level 0 means no data: no bars are filled and the label reads "No data". The
 * colours come from an int-array resource named in the view's XML attributes.
 */
package uk.gov.selrara.weather.android.ui.forecast;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Locale;


import uk.gov.selrara.weather.android.R;

public class ForecastIndicatorViewImpl extends ForecastCardContent {
  /**
   * lowDrawable is one instance shared by every filled bar, so a single setColor recolours them
   * all.
   */
  private GradientDrawable lowDrawable, defaultDrawable;
  private TextView valueText;
  private View[] indicatorViews;
  private int level;
  private int[] levelColors;

  public ForecastIndicatorViewImpl(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  private int colorForLevel(int level) {
    // Level 1 maps to index 0 and level 4 to index 3. refresh calls this only for a nonzero level.
    return levelColors[level - 1];
  }

  private int levelFromName(String levelStr) {
    // Upper-casing with Locale.ROOT keeps the match independent of the device locale. Any
    // unrecognised name gives level 0.
    switch (levelStr.toUpperCase(Locale.ROOT)) {
      case "LOW":
        return 1;
      case "MODERATE":
        return 2;
      case "HIGH":
        return 3;
      case "VERY HIGH":
        return 4;
      default:
        return 0;
    }
  }

  private void init(AttributeSet attrs) {
    Resources res = getResources();
    Context context = getContext();
    defaultDrawable = (GradientDrawable) ContextCompat.getDrawable(context,
        R.drawable.rectangle_indicator_default);
    lowDrawable = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.rectangle_indicator_low);
    inflate(getContext(), R.layout.view_forecast_indicator, this);
    indicatorViews = new View[4];
    LinearLayout indicatorContainer = findViewById(R.id.indicator_container);
    // The container's last child is the value label read below, so every child except the last is
    // taken as a bar.
    for (int i = 0; i < indicatorContainer.getChildCount() - 1; i++) {
      indicatorViews[i] = indicatorContainer.getChildAt(i);
    }
    int resourceId;
    TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ForecastView, 0, 0);
    try {
      // A resource id of 0 means the attribute is absent, and levelColors is then left unassigned.
      resourceId = ta.getResourceId(0, 0);
    } finally {
      ta.recycle();
    }
    if (resourceId != 0) {
      levelColors = res.getIntArray(resourceId);
    }

    valueText = (TextView) indicatorContainer.getChildAt(indicatorContainer.getChildCount() - 1);
  }

  private void refresh() {
    if (level != 0) {
      int color = colorForLevel(level);
      lowDrawable.setColor(color);
    }
    for (int i = 0; i < indicatorViews.length; i++) {
      View view = indicatorViews[i];
      // With level 2, bars 0 and 1 get the tinted drawable and bars 2 and 3 get the default one.
      view.setBackground(i < level ? lowDrawable : defaultDrawable);
      view.invalidate();
    }
    valueText.setText(levelText(level));
  }

  public void reset() {
    level = 0;
    refresh();
  }

  public String describeLevel(String name) {
    // For example, name "Pollen" with label "High" gives "Pollen levels are High".
    CharSequence text = getText();
    return text.equals("No data") ? "No " + name + " data" : name + " levels are " + text;
  }
  
  public String getIndicatorLevel() {
    return levelText(level);
  }

  public CharSequence getText() {
    return valueText.getText();
  }

  public void setIndicatorValue(double value) {
    level = levelFromValue(value);
    refresh();
  }

  public void setIndicatorValue(String levelStr) {
    level = levelFromName(levelStr);
    refresh();
  }

  private int levelFromValue(double value) {
    // Casting truncates toward zero, so 3.9 becomes 3 (level 1) and 6.5 becomes 6 (level 2).
    // Values of 10 or more give level 4.
    int intVal = (int) value;
    if (intVal <= 0) {
      return 0;
    }
    if (intVal < 4) {
      return 1;
    }
    if (intVal < 7) {
      return 2;
    }
    if (intVal < 10) {
      return 3;
    }
    return 4;
  }

  private String levelText(int level) {
    switch (level) {
      case 1:
        return "Low";
      case 2:
        return "Moderate";
      case 3:
        return "High";
      case 4:
        return "Very high";
      default:
        return "No data";
    }
  }
}
