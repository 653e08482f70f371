/*
 * Holds app configuration values: whether pollen is active, how many days warnings are forecast
 * for, and the warning colours, with getters, setters, equality and a text form.
 */
package uk.gov.selrara.weather.android.model.config;

import com.google.common.base.MoreObjects;

import util.ObjectHelper;

public class Config {
    private boolean isPollenActive;
    private int warningForecastDays;
    private WarningsColours warningsColours;

    @Override
    public boolean equals(final Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;

        final Config config = (Config) object;
        // Equality compares isPollenActive only, so two configs that differ just in forecast days
        // or colours are equal; hashCode hashes the same single field to stay consistent.
        return isPollenActive == config.isPollenActive;
    }

    public int getWarningForecastDays() {
        return warningForecastDays;
    }

    public WarningsColours getWarningsColours() {
        return warningsColours;
    }

    @Override
    public int hashCode() {
        return ObjectHelper.hash(isPollenActive);
    }

    public boolean isPollenActive() {
        return isPollenActive;
    }

    public void setPollenActive(final boolean pollenActive) {
        isPollenActive = pollenActive;
    }

    public void setWarningForecastDays(final int warningForecastDays) {
        this.warningForecastDays = warningForecastDays;
    }

    public void setWarningsColours(final WarningsColours warningsColours) {
        this.warningsColours = warningsColours;
    }

    @Override
    public String toString() {
        // Unlike equals, the text form includes all three fields.
        return MoreObjects.toStringHelper(this)
                .add("isPollenActive", isPollenActive)
                .add("warningForecastDays", warningForecastDays)
                .add("warningColours", warningsColours)
                .toString();
    }
}
