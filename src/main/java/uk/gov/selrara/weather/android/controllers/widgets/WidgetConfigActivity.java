/*
 * Lets the user configure a home-screen weather widget by choosing a location, a theme and a
 * transparency while a live preview redraws, then confirming. A WidgetConfigViewModel holds the
 * choices; onCreate observes its location names, transparency, theme and location state, and each
 * change rebuilds the option list, the transparency label, the theme buttons or the preview.
 * Confirm runs requestLocationPermissionsThenUpdate, which, when the widget uses the device
 * location, walks a permission flow chosen by Android version through rationale dialogs, system
 * requests and onRequestPermissionsResult. Only sendWidgetUpdateAndFinish sets RESULT_OK, after
 * pushing the forecast to WidgetUpdater and broadcasting a refresh for the widget id.
 */
package uk.gov.selrara.weather.android.controllers.widgets;

import static android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.content.res.Configuration.UI_MODE_NIGHT_MASK;
import static android.content.res.Configuration.UI_MODE_NIGHT_YES;
import static android.os.Build.VERSION.SDK_INT;
import static android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

import android.Manifest;
import android.Manifest.permission;
import android.annotation.TargetApi;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

import util.DialogBuilder;
import logging.AppLogger;
import permissions.PermissionHelper;
import utils.DateUtils;
import viewmodel.LocationState;
import viewmodel.WidgetConfigViewModel;
import widgetupdate.WidgetUpdater;

import uk.gov.selrara.weather.android.SelraRaApplication;
import uk.gov.selrara.weather.android.R;
import uk.gov.selrara.weather.android.databinding.ActivityWidgetConfigBinding;
import uk.gov.selrara.weather.android.databinding.WidgetHourlyBinding;
import uk.gov.selrara.weather.android.databinding.WidgetCompactBinding;
import uk.gov.selrara.weather.android.databinding.WidgetRainfallBinding;
import uk.gov.selrara.weather.android.databinding.WidgetDailyBinding;
import uk.gov.selrara.weather.android.databinding.ListItemCheckableBinding;
import uk.gov.selrara.weather.android.databinding.WidgetForecastCellBinding;
import uk.gov.selrara.weather.android.databinding.WidgetRainfallCellBinding;
import uk.gov.selrara.weather.android.databinding.WidgetCompactCellBinding;
import uk.gov.selrara.weather.android.injection.modules.WidgetModule;
import uk.gov.selrara.weather.android.logic.widgets.WidgetRefreshBroadcastReceiver;
import uk.gov.selrara.weather.android.persistence.widget.WidgetPreferences;

/**
 * The configuration screen for a weather AppWidget.
 */
public class WidgetConfigActivity extends AppCompatActivity {

    /**
     * Request codes for the three permission requests; onRequestPermissionsResult uses them to
     * tell a background request from a foreground one, and to decide whether a second grant result
     * is read.
     */
    private static final int ACCESS_BACKGROUND_LOCATION_REQUEST_CODE = 12349;
    private static final int FINE_LOCATION_REQUEST_CODE = 22349;
    private static final int FINE_COARSE_LOCATION_REQUEST_CODE = 32349;

    /**
     * Field-injected in onCreate through the WidgetModule subcomponent, so they are null until
     * that injection runs.
     */
    @Inject
    public WidgetPreferences widgetPreferences;

    @Inject
    public PermissionHelper permissionHelper;

    /**
     * Both are assigned in onCreate, binding first, and the handlers and observers below use them
     * without null checks.
     */
    private WidgetConfigViewModel viewModel;
    private ActivityWidgetConfigBinding binding;

    /**
     * Returns the drawable shown at the left of the location name when the preview is for the
     * current location. AUTO follows the app's current night mode: uiMode masked with
     * UI_MODE_NIGHT_MASK equal to UI_MODE_NIGHT_YES gives the dark drawable, while NO or UNDEFINED
     * gives the light one. The return after the switch covers any value the switch does not list,
     * and a null theme throws NullPointerException at the switch.
     */
    private int getThemeIconResource(ThemeMode selectedTheme) {
        final int darkTheme = R.drawable.widget_background_dark;
        final int lightTheme = R.drawable.widget_background_light;

        switch (selectedTheme) {
            case LIGHT:
                return lightTheme;

            case DARK:
                return darkTheme;

            case AUTO:
                // Use the theme of the current app
                int nightMode = SelraRaApplication.getAppContext().getResources().getConfiguration().uiMode & UI_MODE_NIGHT_MASK;
                switch (nightMode) {
                    case UI_MODE_NIGHT_YES:
                        return darkTheme;

                    default:
                        return lightTheme;
                }
        }
        return R.drawable.widget_background_light;
    }

    /**
     * Only number == 1 is tested, and every other value gets the theme's second icon. For example,
     * createForecastCell passes 1 with DARK and gets weather_weather_clear_night, while
     * bindRainfallLayout passes 14 with LIGHT and gets weather_weather_cloudy_3. Under AUTO the
     * night icons are used only when the app is in night mode.
     */
    private int getWeatherIconResource(int number, ThemeMode selectedTheme) {
        final int lightTheme = R.drawable.weather_weather_cloudy_2;
        final int darkTheme = R.drawable.weather_weather_clear_night;
        final int defaultTheme = R.drawable.weather_weather_cloudy_3;

        switch (selectedTheme) {
            case LIGHT:
                if (number == 1) {
                    return lightTheme;
                }

                return defaultTheme;

            case DARK:
                if (number == 1) {
                    return darkTheme;
                } else {
                    return R.drawable.weather_weather_partly_cloudy_night_2;
                }

            case AUTO:
                // Use the theme of the current app
                int nightMode = SelraRaApplication.getAppContext().getResources().getConfiguration().uiMode & UI_MODE_NIGHT_MASK;
                switch (nightMode) {
                    case UI_MODE_NIGHT_YES:
                        if (number == 1) {
                            return darkTheme;
                        } else {
                            return R.drawable.weather_weather_partly_cloudy_night_2;
                        }

                    default:
                        if (number == 1) {
                            return lightTheme;
                        } else {
                            return defaultTheme;
                        }
                }
        }
        return number == 1 ? lightTheme : defaultTheme;
    }

    /**
     * LIGHT gives black text and DARK gives white text. AUTO gives white in night mode and black
     * otherwise. The constant named lightText holds white and is the one returned for DARK, so the
     * names describe the colour and not the theme. The fallback after the switch is white.
     */
    private int getTextColorForTheme(ThemeMode selectedTheme) {
        final String lightText = "#FFFFFF";
        final String darkText = "#000000";

        switch (selectedTheme) {
            case LIGHT:
                return Color.parseColor(darkText);

            case DARK:
                return Color.parseColor(lightText);

            case AUTO:
                // Use the theme of the current app
                int nightMode = SelraRaApplication.getAppContext().getResources().getConfiguration().uiMode & UI_MODE_NIGHT_MASK;
                switch (nightMode) {
                    case UI_MODE_NIGHT_YES:
                        return Color.parseColor(lightText);

                    default:
                        return Color.parseColor(darkText);
                }
        }
        return Color.parseColor(lightText);
    }

    /**
     * LIGHT tints dividers #DDDDDD and DARK tints them #FFFFFF. AUTO uses #FFFFFF in night mode
     * and #DDDDDD otherwise, and the fallback after the switch is #FFFFFF.
     */
    private int getDividerColorForTheme(ThemeMode selectedTheme) {
        final String lightChosen = "#FFFFFF";
        final String darkChosen = "#DDDDDD";

        switch (selectedTheme) {
            case LIGHT:
                return Color.parseColor(darkChosen);

            case DARK:
                return Color.parseColor(lightChosen);

            case AUTO:
                // Use the theme of the current app
                int nightMode = SelraRaApplication.getAppContext().getResources().getConfiguration().uiMode & UI_MODE_NIGHT_MASK;
                switch (nightMode) {
                    case UI_MODE_NIGHT_YES:
                        return Color.parseColor(lightChosen);

                    default:
                        return Color.parseColor(darkChosen);
                }
        }
        return Color.parseColor(lightChosen);
    }

    /**
     * Selects the button matching the theme and deselects the other two. It is called by the click
     * handlers and also by the theme observer, so the buttons follow whatever theme the view model
     * reports.
     */
    private void updateThemeSelection(@NonNull ThemeMode selectedTheme) {
        binding.themeAuto.setSelected(selectedTheme == ThemeMode.AUTO);
        binding.themeLight.setSelected(selectedTheme == ThemeMode.LIGHT);
        binding.themeDark.setSelected(selectedTheme == ThemeMode.DARK);
    }

    /**
     * Inflates a fresh item that is not yet attached to any parent; populateOptions adds it to the
     * container.
     */
    @NonNull
    private CheckedTextView createCheckableItem(@NonNull String text) {
        CheckedTextView itemView = ListItemCheckableBinding.inflate(getLayoutInflater()).getRoot();
        itemView.setText(text);
        return itemView;
    }

    /**
     * The three theme click handlers update the buttons at once, without waiting for the observer,
     * and then store the choice in the view model.
     */
    private void onDarkThemeClicked(View view) {
        ThemeMode theme = ThemeMode.DARK;
        updateThemeSelection(theme);
        viewModel.setTheme(theme);
    }

    /**
     * Unchecks every option and then checks the tapped one, so exactly one item in the list
     * appears checked. The position is the item's index in the location-names array that built the
     * list, and it is what the view model receives.
     */
    private void onOptionSelected(@NonNull List<CheckedTextView> originalViews,
                                  @NonNull CheckedTextView selectedView,
                                  int position, View v) {
        originalViews.forEach(v1 -> v1.setChecked(false));
        selectedView.setChecked(true);

        viewModel.selectLocation(position);
    }

    /**
     * Rebuilds the option list on every location-names emission. Old views are removed first so
     * repeated emissions do not stack items. The first option is only shown checked, without any
     * selectLocation call; for names {A, B, C}, A starts checked. An empty array leaves the
     * container empty.
     */
    private void populateOptions(@NonNull String[] options) {
        // Create Views for them all
        List<CheckedTextView> originalViews =
                Arrays.stream(options)
                        .map(this::createCheckableItem)
                        .collect(Collectors.toList());

        // Remove old views
        binding.optionsContainer.removeAllViews();

        // Add the new ones
        for (int position = 0, pSize = originalViews.size(); position < pSize; position++) {
            CheckedTextView view = originalViews.get(position);
            view.setChecked(position == 0);
            // The loop variable changes on each pass, so a lambda cannot capture it; this
            // effectively final copy pins each click listener to its own index.
            int finalPosition = position;
            view.setOnClickListener(v -> onOptionSelected(originalViews, view, finalPosition, v));
            binding.optionsContainer.addView(view);
        }
    }

    private void showTransparency(Integer transparency) {
        binding.transparencyValue.setText(getString(R.string.transparency_value, transparency));
    }

    private void onThemeChanged(@NonNull ThemeMode theme) {
        updateThemeSelection(theme);
    }

    /**
     * A null state or a null widget type hides the whole preview. Otherwise all four widget
     * layouts are hidden first, so only the one made visible by the matching bind method shows. A
     * widget type the switch does not list hides the container again.
     */
    private void showPreview(@Nullable LocationState preview) {
        if (preview == null || preview.getWidgetType() == null) {
            binding.previewContainer.setVisibility(View.GONE);
            return;
        }
        binding.previewContainer.setVisibility(View.VISIBLE);

        binding.dailyWidget.getRoot().setVisibility(View.GONE);
        binding.compactWidget.getRoot().setVisibility(View.GONE);
        binding.hourlyWidget.getRoot().setVisibility(View.GONE);
        binding.rainfallWidget.getRoot().setVisibility(View.GONE);

        switch (preview.getWidgetType()) {
            case WIDGET_TYPE_HOURS_SIMPLE:
                bindCompactHourlyLayout(preview, preview.getThemeStyle());
                break;
            case WIDGET_TYPE_HOURS_DETAILED:
                bindHourlyLayout(preview, preview.getThemeStyle());
                break;
            case WIDGET_TYPE_DAYS_SIMPLE:
                bindDailyLayout(preview, preview.getThemeStyle());
                break;
            case WIDGET_TYPE_NEXT_RAIN_SIMPLE:
                bindRainfallLayout(preview, preview.getThemeStyle());
                break;
            default:
                binding.previewContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Confirm does not save straight away: the permission flow may show dialogs and finish only
     * later, from onRequestPermissionsResult.
     */
    private void onConfirmClicked(View view) {
        requestLocationPermissionsThenUpdate();
    }

    private void onAutoThemeClicked(View view) {
        ThemeMode theme = ThemeMode.AUTO;
        updateThemeSelection(theme);
        viewModel.setTheme(theme);
    }

    private void onLightThemeClicked(View view) {
        ThemeMode theme = ThemeMode.LIGHT;
        updateThemeSelection(theme);
        viewModel.setTheme(theme);
    }

    /**
     * Confirm action of the background rationale dialog; the answer comes back to
     * onRequestPermissionsResult under ACCESS_BACKGROUND_LOCATION_REQUEST_CODE.
     */
    private void requestBackgroundLocation(@NonNull DialogInterface dialog, int which) {
        // Continue and then check the permissions again
        dialog.dismiss();
        permissionHelper.requestPermissions(ACCESS_BACKGROUND_LOCATION_REQUEST_CODE,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /**
     * The request code follows the number of permissions asked for. One permission, as from
     * checkFineLocationPermission, uses FINE_LOCATION_REQUEST_CODE. Two permissions, whether fine
     * plus coarse on Android 11 or fine plus background on Android 10, use
     * FINE_COARSE_LOCATION_REQUEST_CODE.
     */
    private void requestPermissionsOnClick(@NonNull String[] permissions, @NonNull DialogInterface dialog, int which) {
        // Continue and then check the permissions again
        dialog.dismiss();
        int requestCode = permissions.length == 1 ? FINE_LOCATION_REQUEST_CODE : FINE_COARSE_LOCATION_REQUEST_CODE;
        permissionHelper.requestPermissions(requestCode, permissions);
    }

    /**
     * Opens this app's page in system settings, addressed by a package URI built from
     * getPackageName(), so that location permissions can be granted there.
     */
    private void openAppSettings(@NonNull DialogInterface dialog, int which) {
        Intent settings = new Intent();
        settings.setAction(ACTION_APPLICATION_DETAILS_SETTINGS);
        settings.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(settings);
    }

    /**
     * Called only from checkPermissionsApi30, when the system says a rationale for background
     * location should be shown.
     */
    @TargetApi(Build.VERSION_CODES.R)
    private void showBackgroundRationale() {
        DialogBuilder.createRationaleDialog(this, this::requestBackgroundLocation).show();
    }

    /**
     * The permissions are forwarded unchanged, so their count decides the request code in
     * requestPermissionsOnClick.
     */
    private void showPermissionRationale(@NonNull String... permissions) {
        DialogBuilder.createPermissionDialog(this, (dialog, which) -> requestPermissionsOnClick(permissions, dialog, which)).show();
    }

    /**
     * This method completes configuration. If the view model is invalid it returns silently,
     * leaving the activity open with no result set. Otherwise the forecast's current value goes to
     * WidgetUpdater, a refresh broadcast is sent for the widget id, and the id is returned with
     * RESULT_OK, which an AppWidget configuration activity must return for the host to add the
     * widget.
     */
    private void sendWidgetUpdateAndFinish() {
        if (!viewModel.isValid()) {
            return;
        }
        WidgetUpdater.update(viewModel.getForecast().getValue());
        AppLogger.log(":Widget01:updateWidget");
        getApplicationContext().sendBroadcast(
                WidgetRefreshBroadcastReceiver.createRefreshIntent(getApplicationContext(), viewModel.getAppWidgetId()));

        Intent result = new Intent();
        result.putExtra(EXTRA_APPWIDGET_ID, viewModel.getAppWidgetId());
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Fills the detailed hourly preview with sample content: the location name, a sample
     * temperature, background alpha and tint from the state, and theme colours for the text and
     * dividers. It then builds a row of Now followed by the next three whole hours. Each hour is
     * now plus n hours with the minutes zeroed, so at 14:37 the cells show 15:00, 16:00 and 17:00.
     */
    private void bindHourlyLayout(@NonNull LocationState preview, @NotNull ThemeMode selectedTheme) {
        WidgetHourlyBinding widget = binding.hourlyWidget;

        widget.getRoot().setVisibility(View.VISIBLE);
        // Only a current-location preview gets the left icon. Passing 0 removes any drawable,
        // which matters because the same view is rebound each time the state changes.
        widget.locationName.setCompoundDrawablesWithIntrinsicBounds(
                preview.isCurrentLocation() ? getThemeIconResource(selectedTheme) : 0,
                0, 0, 0);
        widget.locationName.setText(preview.getLocationName());
        widget.temperature.setText(getString(R.string.example_widget_temperature_day));
        // setImageAlpha takes 0 for fully transparent up to 255 for opaque; the tint colour is
        // applied on top as a colour filter.
        widget.background.setImageAlpha(preview.getAlpha());
        widget.background.setColorFilter(preview.getColor());
        widget.locationName.setTextColor(getTextColorForTheme(selectedTheme));
        widget.temperature.setTextColor(getTextColorForTheme(selectedTheme));
        ImageView div1 = binding.hourlyWidget.divider1.image;
        ImageView div2 = binding.hourlyWidget.divider2.image;
        div1.setColorFilter(getDividerColorForTheme(selectedTheme));
        div2.setColorFilter(getDividerColorForTheme(selectedTheme));

        widget.forecastContainer.setVerticalGravity(Gravity.CENTER_VERTICAL);

        // Cleared first because the preview is rebound on every location state change, and the
        // cells would otherwise pile up.
        widget.forecastContainer.removeAllViews();

        widget.forecastContainer.addView(createForecastCell(getString(R.string.now), selectedTheme));
        // Inflated with the container as root, so the divider is attached at once and lands
        // between the Now cell and the hourly cells.
        getLayoutInflater().inflate(R.layout.view_widget_divider, widget.forecastContainer);
        widget.forecastContainer.addView(createForecastCell(DateUtils.formatDateTimeHourMinute(this, LocalDateTime.now().plusHours(1).withMinuteOfHour(0)), selectedTheme));
        widget.forecastContainer.addView(createForecastCell(DateUtils.formatDateTimeHourMinute(this, LocalDateTime.now().plusHours(2).withMinuteOfHour(0)), selectedTheme));
        widget.forecastContainer.addView(createForecastCell(DateUtils.formatDateTimeHourMinute(this, LocalDateTime.now().plusHours(3).withMinuteOfHour(0)), selectedTheme));
    }

    /**
     * The rainfall preview hides the temperature and fills the next-rainfall block with icon
     * number 14, a sample precipitation text in the precipitation colour, and a time three whole
     * hours ahead. With DARK, number 14 resolves to weather_weather_partly_cloudy_night_2.
     */
    private void bindRainfallLayout(@NonNull LocationState preview, @NotNull ThemeMode selectedTheme) {
        final WidgetRainfallBinding widget = binding.rainfallWidget;
        widget.getRoot().setVisibility(View.VISIBLE);
        widget.locationName.setCompoundDrawablesWithIntrinsicBounds(
                preview.isCurrentLocation() ? getThemeIconResource(selectedTheme) : 0,
                0, 0, 0);
        widget.temperature.setVisibility(View.GONE);
        widget.nextRainfall.icon.setImageDrawable(ContextCompat.getDrawable(this,
                getWeatherIconResource(14, selectedTheme)));
        widget.nextRainfall.precipitation.setText(R.string.widget_preview_precipitation);
        widget.nextRainfall.precipitation.setTextColor(getColor(R.color.chance_of_precipitation));
        widget.nextRainfall.time.setText(DateUtils.formatDateTimeHourMinute(this, LocalDateTime.now().plusHours(3).withMinuteOfHour(0)));
        widget.nextRainfall.getRoot().setVisibility(View.VISIBLE);

        widget.locationName.setText(preview.getLocationName());
        ImageView div1 = binding.rainfallWidget.divider1.image;
        ImageView div2 = binding.rainfallWidget.divider2.image;
        div1.setColorFilter(getDividerColorForTheme(selectedTheme));
        div2.setColorFilter(getDividerColorForTheme(selectedTheme));
        widget.background.setImageAlpha(preview.getAlpha());
        widget.background.setColorFilter(preview.getColor());
        widget.temperature.setTextColor(getTextColorForTheme(selectedTheme));
        widget.locationName.setTextColor(getTextColorForTheme(selectedTheme));
        widget.nextRainfall.time.setTextColor(getTextColorForTheme(selectedTheme));
        binding.rainfallWidget.caption.setTextColor(getTextColorForTheme(selectedTheme));
    }

    /**
     * The daily preview shows sample day and night temperatures and a row of Today plus the next
     * three days, using rainfall-style cells. On a Monday, for example, the later cells show the
     * short names for Tuesday, Wednesday and Thursday as DateUtils formats them.
     */
    private void bindDailyLayout(@NonNull LocationState preview, @NotNull ThemeMode selectedTheme) {
        WidgetDailyBinding widget = binding.dailyWidget;

        widget.getRoot().setVisibility(View.VISIBLE);
        widget.locationName.setCompoundDrawablesWithIntrinsicBounds(
                preview.isCurrentLocation() ? getThemeIconResource(selectedTheme) : 0, 0, 0, 0);
        widget.locationName.setText(preview.getLocationName());
        widget.dayTemperature.setText(R.string.example_widget_temperature_day);
        widget.nightTemperature.setText(R.string.example_widget_temperature_night);
        widget.background.setImageAlpha(preview.getAlpha());
        widget.background.setColorFilter(preview.getColor());
        widget.locationName.setTextColor(getTextColorForTheme(selectedTheme));
        widget.dayTemperature.setTextColor(getTextColorForTheme(selectedTheme));
        widget.nightTemperature.setTextColor(getTextColorForTheme(selectedTheme));
        ImageView div1 = binding.dailyWidget.divider1.image;
        ImageView div2 = binding.dailyWidget.divider2.image;
        div1.setColorFilter(getDividerColorForTheme(selectedTheme));
        div2.setColorFilter(getDividerColorForTheme(selectedTheme));

        widget.forecastContainer.setVerticalGravity(Gravity.CENTER_VERTICAL);

        widget.forecastContainer.removeAllViews();
        widget.forecastContainer.addView(createRainfallCell(getString(R.string.today), selectedTheme));
        getLayoutInflater().inflate(R.layout.view_widget_divider, widget.forecastContainer);
        widget.forecastContainer.addView(createRainfallCell(DateUtils.formatDayShortName(LocalDate.now().plusDays(1)), selectedTheme));
        widget.forecastContainer.addView(createRainfallCell(DateUtils.formatDayShortName(LocalDate.now().plusDays(2)), selectedTheme));
        widget.forecastContainer.addView(createRainfallCell(DateUtils.formatDayShortName(LocalDate.now().plusDays(3)), selectedTheme));
    }

    /**
     * The compact preview has the same shape as bindHourlyLayout: Now and the next three whole
     * hours, built with compact cells.
     */
    private void bindCompactHourlyLayout(@NonNull LocationState preview, @NotNull ThemeMode selectedTheme) {
        WidgetCompactBinding widget = binding.compactWidget;
        widget.getRoot().setVisibility(View.VISIBLE);
        widget.locationName.setCompoundDrawablesWithIntrinsicBounds(
                preview.isCurrentLocation() ? getThemeIconResource(selectedTheme) : 0, 0, 0, 0);
        widget.locationName.setText(preview.getLocationName());
        widget.temperature.setText(getString(R.string.example_widget_temperature_day));
        widget.background.setImageAlpha(preview.getAlpha());
        widget.background.setColorFilter(preview.getColor());
        widget.locationName.setTextColor(getTextColorForTheme(selectedTheme));
        widget.temperature.setTextColor(getTextColorForTheme(selectedTheme));
        ImageView div1 = binding.dailyWidget.divider1.image;
        ImageView div2 = binding.dailyWidget.divider2.image;
        div1.setColorFilter(getDividerColorForTheme(selectedTheme));
        div2.setColorFilter(getDividerColorForTheme(selectedTheme));

        widget.forecastContainer.setVerticalGravity(Gravity.CENTER_VERTICAL);

        widget.forecastContainer.removeAllViews();
        widget.forecastContainer.addView(createCompactCell(getString(R.string.now), selectedTheme));
        getLayoutInflater().inflate(R.layout.view_widget_divider, widget.forecastContainer);
        widget.forecastContainer.addView(createCompactCell(DateUtils.formatDateTimeHourMinute(this, LocalDateTime.now().plusHours(1).withMinuteOfHour(0)), selectedTheme));
        widget.forecastContainer.addView(createCompactCell(DateUtils.formatDateTimeHourMinute(this, LocalDateTime.now().plusHours(2).withMinuteOfHour(0)), selectedTheme));
        widget.forecastContainer.addView(createCompactCell(DateUtils.formatDateTimeHourMinute(this, LocalDateTime.now().plusHours(3).withMinuteOfHour(0)), selectedTheme));
    }

    /**
     * Offered when an in-app request is not made again; the dialog's action is openAppSettings.
     */
    private void showOpenSettingsDialog() {
        DialogBuilder.createSettingsDialog(new AlertDialog.Builder(this), this::openAppSettings)
                .show();
    }

    /**
     * Perform a check for location permissions, using fine and coarse permissions
     */
    @TargetApi(Build.VERSION_CODES.R)
    private void checkPermissionsApi30() {
        // On Android 11 and above, foreground location is settled first and background location
        // second, because the flow re-enters here from onRequestPermissionsResult after a
        // foreground grant. With foreground already granted, background is requested in-app only
        // when the system wants a rationale shown; otherwise the user is sent to settings.
        boolean fineAndCoarseGranted = permissionHelper.hasLocationPermissions();
        boolean backGroundLocationGranted = permissionHelper.hasPermission(permission.ACCESS_BACKGROUND_LOCATION);
        if (!fineAndCoarseGranted) {
            // We need to request the fine and coarse
            if (widgetPreferences.isLocationPermissionRequested()) {
                // They've already seen the rationale
                showOpenSettingsDialog();
            } else {
                // Show rationale for both first
                showPermissionRationale(permission.ACCESS_FINE_LOCATION, permission.ACCESS_COARSE_LOCATION);
            }
        } else if (!backGroundLocationGranted) {
            // Request background location
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission.ACCESS_BACKGROUND_LOCATION)) {
                showBackgroundRationale();
            }
            else {
                // Send the user to the app settings
                showOpenSettingsDialog();
            }
        } else {
            // We have all permissions
            sendWidgetUpdateAndFinish();
        }
    }

    /**
     * Perform a check for location permissions, using fine and background permissions
     */
    @TargetApi(Build.VERSION_CODES.Q)
    private void checkPermissionsApi29() {
        // Both fine and background location must be held. If either is missing, both are asked for
        // together after a rationale. Settings is offered instead only when the request was made
        // before and permissionHelper reports no background rationale.
        boolean fineGranted = permissionHelper.hasPermission(permission.ACCESS_FINE_LOCATION);
        boolean backGroundLocationGranted = permissionHelper.hasPermission(permission.ACCESS_BACKGROUND_LOCATION);
        if (fineGranted && backGroundLocationGranted) {
            // We have all permissions
            sendWidgetUpdateAndFinish();
        } else {
            if (widgetPreferences.isLocationPermissionRequested() && !permissionHelper.shouldShowRationale(permission.ACCESS_BACKGROUND_LOCATION)) {
                // They've already seen the rationale
                showOpenSettingsDialog();
            } else {
                // Show rationale for both first
                showPermissionRationale(permission.ACCESS_FINE_LOCATION, permission.ACCESS_BACKGROUND_LOCATION);
            }
        }
    }

    /**
     * Only fine location is needed here. Settings is offered only when a request was made before
     * and permissionHelper reports that no rationale should be shown; in every other case the
     * rationale dialog leads to a fresh request.
     */
    private void checkFineLocationPermission() {
        if (!permissionHelper.hasPermission(permission.ACCESS_FINE_LOCATION)) {
            if (widgetPreferences.isLocationPermissionRequested() && !permissionHelper.shouldShowRationale(permission.ACCESS_FINE_LOCATION)) {
                // They've already seen the rationale
                showOpenSettingsDialog();
            } else {
                // Show rationale
                showPermissionRationale(permission.ACCESS_FINE_LOCATION);
            }
        } else {
            sendWidgetUpdateAndFinish();
        }
    }

    /**
     * Builds one hourly cell with sample content: the given time label, icon number 1, a fixed
     * "<5%" chance and the low-chance colour. setMaxHeight takes pixels, not dp. A weight of 1.0
     * with wrap-content width lets the four cells share the row's spare width evenly.
     */
    @NonNull
    private ViewGroup createForecastCell(@NonNull String forecastTime, @NotNull ThemeMode selectedTheme) {
        WidgetForecastCellBinding cell = WidgetForecastCellBinding.inflate(getLayoutInflater());

        cell.time.setText(forecastTime);
        cell.time.setTextColor(getTextColorForTheme(selectedTheme));

        cell.icon.setImageDrawable(ContextCompat.getDrawable(this, getWeatherIconResource(1, selectedTheme)));
        cell.icon.setMaxHeight(30);

        cell.precipitation.setText("<5%");
        cell.precipitation.setTextColor(getColor(R.color.forecast_time_step_precipitation_low_chance));

        final LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        cell.getRoot().setLayoutParams(lP);
        return cell.getRoot();
    }

    /**
     * Same as createForecastCell but with the rainfall cell layout and no precipitation text; the
     * daily preview uses it.
     */
    @NonNull
    private ViewGroup createRainfallCell(@NonNull String forecastTime, @NotNull ThemeMode selectedTheme) {
        WidgetRainfallCellBinding cell = WidgetRainfallCellBinding.inflate(getLayoutInflater());

        cell.time.setText(forecastTime);
        cell.time.setTextColor(getTextColorForTheme(selectedTheme));

        cell.icon.setImageDrawable(ContextCompat.getDrawable(this, getWeatherIconResource(1, selectedTheme)));

        final LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        cell.getRoot().setLayoutParams(lP);
        return cell.getRoot();
    }

    /**
     * Compact variant of the cell, used by bindCompactHourlyLayout.
     */
    @NonNull
    private ViewGroup createCompactCell(@NonNull String forecastTime, @NotNull ThemeMode selectedTheme) {
        WidgetCompactCellBinding cell = WidgetCompactCellBinding.inflate(getLayoutInflater());

        cell.time.setText(forecastTime);
        cell.time.setTextColor(getTextColorForTheme(selectedTheme));

        cell.icon.setImageDrawable(ContextCompat.getDrawable(this, getWeatherIconResource(1, selectedTheme)));

        final LinearLayout.LayoutParams lP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        cell.getRoot().setLayoutParams(lP);

        return cell.getRoot();
    }

    /**
     * Boolean.TRUE.equals treats a null useLocation value as false, so such a widget finishes with
     * no permission check. Otherwise the check is chosen by SDK_INT: 30 and above, exactly 29, or
     * 28 and below.
     */
    public void requestLocationPermissionsThenUpdate() {
        if (Boolean.TRUE.equals(viewModel.getUseLocation().getValue())) {
            // Check for permission first
            if (SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11 and above
                checkPermissionsApi30();
            } else if (SDK_INT == Build.VERSION_CODES.Q) {
                // Android 10 allows for a background request separate to a fine permission
                checkPermissionsApi29();
            } else {
                // Android 9 and before only need the fine permission
                checkFineLocationPermission();
            }
        } else {
            // We don't require location for this widget, finish straight away
            sendWidgetUpdateAndFinish();
        }
    }

    /**
     * The order of steps matters. Injection runs first so that widgetPreferences and
     * permissionHelper exist. The binding is inflated before anything writes into it. Observers
     * and listeners are registered before loadWidget, so the values it produces are displayed.
     */
    @Override
    protected void onCreate(@Nullable Bundle icicle) {
        super.onCreate(icicle);

        // First of all, dependency inject
        SelraRaApplication.getInstance()
                .getComponent()
                .plus(new WidgetModule(this))
                .inject(this);

        binding = ActivityWidgetConfigBinding.inflate(getLayoutInflater());
        // The buttons start on AUTO until the theme observer reports the view model's theme.
        updateThemeSelection(ThemeMode.AUTO);

        // Set up the view model and data binding
        ViewModelProvider viewModelProvider = new ViewModelProvider(this);
        viewModel = viewModelProvider.get(WidgetConfigViewModel.class);
        viewModel.attach(this);
        viewModel.getLocationNames().observe(this, this::populateOptions);
        viewModel.getTransparency().observe(this, this::showTransparency);
        viewModel.getTheme().observe(this, this::onThemeChanged);
        viewModel.getLocationState().observe(this, this::showPreview);

        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);
        // getSupportActionBar is not null here because setSupportActionBar has just been given the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.configure_title);

        binding.confirmButton.setOnClickListener(this::onConfirmClicked);
        binding.themeAuto.setOnClickListener(this::onAutoThemeClicked);
        binding.themeLight.setOnClickListener(this::onLightThemeClicked);
        binding.themeDark.setOnClickListener(this::onDarkThemeClicked);

        // Set up the seek bar and its listeners
        binding.transparencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                viewModel.setTransparency(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing id falls back to INVALID_APPWIDGET_ID, which is still passed to
            // loadWidget.
            viewModel.loadWidget(extras.getInt(EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID), this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The grant is judged from the first result, or from either of the first two under the
     * combined code; for example, the combined code with {DENIED, GRANTED} counts as granted. A
     * grant from any non-background request records that the request was made, and on Android 11
     * and above it returns to checkPermissionsApi30 for the background step. Older versions, and a
     * granted background request, finish through sendWidgetUpdateAndFinish.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // With an empty result the activity stays open, so the user can tap Confirm and start the
        // flow again.
        if (grantResults.length == 0) {
            // The request was interrupted, nothing to do
            return;
        }
        boolean fine_and_coarse_granted =
                ((requestCode == FINE_COARSE_LOCATION_REQUEST_CODE) &&
                        (grantResults[0] == PERMISSION_GRANTED || grantResults[1] == PERMISSION_GRANTED))
                        || grantResults[0] == PERMISSION_GRANTED;
        if (fine_and_coarse_granted) {
            if (requestCode != ACCESS_BACKGROUND_LOCATION_REQUEST_CODE) {
                // We have the fine and coarse or just the fine, if we are on Android 11+ we request
                // the background location too
                widgetPreferences.setLocationPermissionRequested(true);

                if (SDK_INT >= Build.VERSION_CODES.R) {
                    // Go back to the early checks now we have fine and possibly coarser location
                    checkPermissionsApi30();
                    return;
                }
            }

            sendWidgetUpdateAndFinish();
        } else {
            // User declined
            widgetPreferences.onLocationPermissionDenied();
            // finish without setResult leaves the default RESULT_CANCELED, so the widget host does
            // not add the widget.
            finish();
        }
    }

}
