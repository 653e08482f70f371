/*
 * Horizontally scrolling strip holding one tab per forecast day, plus an optional long-range tab
 * at the end. setDays rebuilds the strip by reusing, adding or removing day tabs, then fills in
 * each tab's name, symbol, warning icon and accessibility text. onLayout sets every day tab's
 * width so the tabs either fill the view or leave a part-visible tab at the edge. setSelectedTab
 * moves the highlight and centres the chosen tab after the next layout. The long-range tab's root
 * is a TextView and day tabs are ViewGroups; both setDays and onLayout rely on that type check to
 * tell them apart.
 */
package uk.gov.selrara.weather.android.ui.forecast;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import javax.inject.Inject;

import uk.gov.selrara.weather.android.databinding.DayTabBinding;
import uk.gov.selrara.weather.android.databinding.LongRangeTabBinding;

import utils.WarningIcons;
import utils.WeatherSymbols;
import utils.DateUtils;

import uk.gov.selrara.weather.android.R;
import uk.gov.selrara.weather.android.controllers.forecast.ForecastActivity;
import uk.gov.selrara.weather.android.model.MetLocation;
import uk.gov.selrara.weather.android.model.day.ForecastDay;
import uk.gov.selrara.weather.android.model.warnings.DayWarnings;
import uk.gov.selrara.weather.android.model.warnings.Warning;
import uk.gov.selrara.weather.android.model.warnings.WarningComparator;

import listeners.TabSelectedListener;
import managers.WarningsManager;

import theme.ColorSchemeProvider;

public class ForecastDaysHeaderViewImpl extends HorizontalScrollView {

    @Inject
    ColorSchemeProvider colorScheme;
    /**
     * The view's context is cast to ForecastActivity in init, so the view must be inflated inside
     * that activity.
     */
    private ForecastActivity activity;
    /**
     * The scroll view's only child; tabs sit in it in display order.
     */
    private LinearLayout dayContainer;

    private TabSelectedListener tabSelectedListener;

    /**
     * Index into dayContainer, starting at 0; it may point past the current children after tabs
     * are removed.
     */
    private int selectedTab;

    public ForecastDaysHeaderViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void scrollToSelectedTab() {
        int width = getWidth();
        View selectedTabView = dayContainer.getChildAt(selectedTab);
        // The index can refer to a removed tab, which yields null here.
        if (selectedTabView != null) {
            // Centres the tab, e.g. width 1000, left 900, tab width 200 gives 900 - (500 - 100) =
            // 500.
            int desiredScrollX = selectedTabView.getLeft() - (width / 2 - selectedTabView.getWidth() / 2);
            smoothScrollTo(desiredScrollX, 0);
        }
    }

    private void setTabSelected(boolean selected, View tabView) {
        // this can be called early on, before all of the tabs have been added, so lets prevent any crashes..
        if (tabView == null) {
            return;
        }
        tabView.setSelected(selected);
        // Resource 0 clears the highlight background.
        tabView.setBackgroundResource(selected ? R.drawable.selected_day_background : 0);
    }

    private TextView createLongRangeTab() {
        // The child count before adding is the new tab's position, so callers must add the tab
        // right away for the click index to be correct.
        final int index = dayContainer.getChildCount();
        // The parent is passed for layout params only; the tab is not attached here.
        TextView tabView = LongRangeTabBinding.inflate(LayoutInflater.from(getContext()), this, false).getRoot();

        setTabSelected(false, tabView);
        tabView.setOnClickListener(v -> onLongRangeTabClick(index, v));

        return tabView;
    }

    private View createDayTab() {
        final int index = dayContainer.getChildCount();
        View tabView = DayTabBinding.inflate(LayoutInflater.from(getContext()), this, false).getRoot();

        setTabSelected(false, tabView);
        tabView.setOnClickListener(v -> onDayTabClick(index, v));

        return tabView;
    }

    private void init(Context context) {
        activity = (ForecastActivity) context;
        activity.getComponent().viewComponent().inject(this);

        setHorizontalScrollBarEnabled(false);

        dayContainer = new LinearLayout(getContext());
        dayContainer.setOrientation(LinearLayout.HORIZONTAL);

        // The same margin is used again in onLayout when widths are computed.
        int sideMargin = getResources().getDimensionPixelSize(R.dimen.forecast_side_margin);

        dayContainer.setPadding(sideMargin, 0, sideMargin, 0);

        addView(dayContainer);
    }

    private void onLongRangeTabClick(int index, View v) {
        setSelectedTab(index);
        if (tabSelectedListener != null) {
            tabSelectedListener.onLongRangeSelected();
        }
        // The listener is told first, then the long-range screen is started.
        LongRangeActivity.Launcher.launch(activity);
    }

    private void onDayTabClick(int index, View v) {
        setSelectedTab(index);
        if (tabSelectedListener != null) {
            // Day tabs come before the long-range tab, so the tab index equals the day's position
            // in the list.
            tabSelectedListener.onDaySelected(index);
        }
    }

    public void setDays(List<ForecastDay> days, String basisDateStr, List<DayWarnings> advisoryDays,
                        WarningsManager warningFilter, MetLocation selectedLocation,
                        boolean showLongRangeTab) {
        final int daysCount = days.size();

        // A long-range tab from an earlier call goes first, so only day tabs are counted and reused.
        View lastTab = dayContainer.getChildAt(dayContainer.getChildCount() - 1);
        // On an empty container getChildAt(-1) returns null, so nothing is removed.
        if (lastTab instanceof TextView) {
            dayContainer.removeView(lastTab);
        }
        // For example, 7 tabs and 5 days removes 2 from the end; 3 tabs and 5 days adds 2.
        int additionalTabsCount = dayContainer.getChildCount() - daysCount;
        // If there are currently too many, remove the excess.
        if (additionalTabsCount > 0) {
            for (int i = 0; i < additionalTabsCount; i++) {
                dayContainer.removeViewAt(dayContainer.getChildCount() - 1);
            }
        }
        // If there are not enough, add more.
        else if (additionalTabsCount < 0) {
            // Runs once for each missing tab, e.g. -2 adds two.
            for (int i = additionalTabsCount; i < 0; i++) {
                dayContainer.addView(createDayTab());
            }
        }

        for (int i = 0; i < daysCount; i++) {
            ForecastDay day = days.get(i);

            // Slot i holds a day tab, the long-range tab having gone above.
            ViewGroup dayTabView = (ViewGroup) dayContainer.getChildAt(i);
            ImageView weatherIconView = dayTabView.findViewById(R.id.ic_day_icon);
            TextView dayNameTextView = dayTabView.findViewById(R.id.txt_day_name);
            ImageView warningIconView = dayTabView.findViewById(R.id.ic_day_warning);

            // Each day must have at least one time step, or get(0) throws.
            long dateTimeStart = day.getTimeSteps().get(0).getDateTimeStartInMillis();
            String dayName;
            StringBuilder contentDescriptionBuilder = new StringBuilder();

            // Only the first tab can be labelled Today; the warning block below can still show its
            // warning icon.
            if (i == 0 && DateUtils.isToday(dateTimeStart, basisDateStr)) {
                dayName = getResources().getString(R.string.today);
                contentDescriptionBuilder.append(dayName);
                warningIconView.setVisibility(View.GONE);
            } else {
                WeatherSymbols.setSymbol(weatherIconView, day.getWeatherSymbol());
                dayName = DateUtils.formatDayShortName(dateTimeStart, basisDateStr);
                contentDescriptionBuilder.append(DateUtils.formatDayLongName(dateTimeStart, basisDateStr));
                contentDescriptionBuilder.append(' ');
                contentDescriptionBuilder.append(day.getDayWeatherType());
            }

            // Only the first seven days get warnings. Days past seven, or with no advisory data,
            // show no icon.
            if (advisoryDays != null && !advisoryDays.isEmpty() && i < 7) {
                // For i below 7, advisoryDays must have an entry at i, or get throws.
                List<Warning> warnings = advisoryDays.get(i).getWarnings();
                if (warnings != null && !warnings.isEmpty()) {
                    // Only warnings that apply to the selected location count.
                    List<Warning> filteredWarnings = warningFilter.getApplicableWarnings(selectedLocation, warnings);
                    if (!filteredWarnings.isEmpty()) {
                        // The warning that sorts first under WarningComparator decides the icon
                        // and the text.
                        Warning sortedWarning = Collections.min(filteredWarnings, WarningComparator.warningComparator());
                        String sortedWarningLevel = sortedWarning.getWarningLevel();
                        warningIconView.setImageDrawable(WarningIcons.iconFor(getResources(), sortedWarningLevel,
                                true));
                        warningIconView.setVisibility(View.VISIBLE);

                        // Gives text such as "<long day name> <weather type> with a <level>
                        // warning".
                        contentDescriptionBuilder.append(" with a ");
                        contentDescriptionBuilder.append(sortedWarningLevel);
                        contentDescriptionBuilder.append(" warning");
                    } else {
                        warningIconView.setVisibility(View.GONE);
                    }
                } else {
                    warningIconView.setVisibility(View.GONE);
                }
            } else {
                warningIconView.setVisibility(View.GONE);
            }

            dayNameTextView.setText(dayName);
            dayTabView.setContentDescription(contentDescriptionBuilder);
        }

        // Any earlier long-range tab was removed above, so at most one exists after this call.
        if (showLongRangeTab) {
            TextView longRangeTabView = createLongRangeTab();
            dayContainer.addView(longRangeTabView);

            longRangeTabView.requestLayout();

            Configuration configuration = getResources().getConfiguration();
            float fontScale = configuration.fontScale;

            ViewGroup.LayoutParams params = longRangeTabView.getLayoutParams();

            // Big fonts dictate slightly different layouting (and best used with a line break)
            if (fontScale > 1.25) {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                longRangeTabView.setText(getResources().getString(R.string.forecast_long_range_tab_line_break));
            } else {
                params.width = getResources().getDimensionPixelSize(R.dimen.forecast_day_tab_width);
                longRangeTabView.setText(getResources().getString(R.string.forecast_long_range_tab));
            }

            longRangeTabView.setLayoutParams(params);
        }

        dayContainer.requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int dayTabWidth = getResources().getDimensionPixelSize(R.dimen.forecast_day_tab_width);
        int sideMargin = getResources().getDimensionPixelSize(R.dimen.forecast_side_margin);

        int viewWidth = getWidth();
        int newWidth;

        final int count = dayContainer.getChildCount();
        // With no tabs there is nothing to size, and the divisions below would divide by zero.
        if (count == 0) {
            return;
        }

        // Calculate the width that each day tab should take up.
        if (dayTabWidth * count < viewWidth) {
            // When all tabs fit, they share the width less both margins, e.g. (1080 - 32) / 5 =
            // 209.
            newWidth = (viewWidth - sideMargin * 2) / count;
        } else {
            // The division is integer before 0.5 is added, e.g. width 1080 and tab width 200 give
            // (1080 - 100) / 200 = 4, so 4.5 tabs; 1064 / 4.5 gives 236. The count here includes
            // the long-range tab.
            double visibleCount = (viewWidth - dayTabWidth / 2) / dayTabWidth + 0.5;
            int spaceForTabs = viewWidth - sideMargin;
            newWidth = (int) (spaceForTabs / visibleCount);
        }

        View child;
        for (int i = 0; i < count; i++) {
            child = dayContainer.getChildAt(i);
            if (child instanceof TextView) {
                // Don't set the width on the long range tab as it needs to wrap content
                continue;
            }
            ViewGroup.LayoutParams params = child.getLayoutParams();
            // break ends the loop at the first tab already at the new width, on the basis that
            // later tabs match too.
            if (params.width == newWidth) {
                // we already have the correct width, so no need to requestLayout
                break;
            }

            params.width = newWidth;
            // Setting params triggers another layout, and the width check above stops that
            // repeating.
            child.setLayoutParams(params);
        }
    }

    public void setOnTabSelectedListener(TabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    public void setSelectedTab(int index) {
        int tabsCount = dayContainer.getChildCount();
        // An index at or past the child count leaves the selection unchanged.
        if (tabsCount > 0 && index < tabsCount) {
            View child;
            // The old tab is cleared before the new one is marked; a null child is ignored.
            child = dayContainer.getChildAt(selectedTab);
            setTabSelected(false, child);
            selectedTab = index;
            child = dayContainer.getChildAt(index);
            setTabSelected(true, child);
            // Posted so the scroll runs after layout has given the tabs positions and widths.
            post(this::scrollToSelectedTab);
        }
    }
}
