/*
 * Image view that rotates itself to match one of sixteen compass direction strings. A static table
 * maps each direction to an angle set by its insertion order. setDirection hides the view on null
 * and otherwise shows it, and it changes the rotation only when the string differs from the last
 * one. A string missing from the table is stored but leaves the previous rotation in place.
 */
package uk.gov.selrara.weather.android.ui.forecast;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import display.WindDirectionDisplay;

public class ForecastWindDirectionViewImpl extends AppCompatImageView implements WindDirectionDisplay {

    /**
     * The capacity of 16 matches the number of entries put below.
     */
    private static final SimpleArrayMap<String, Float> rotationsByDirection = new ArrayMap<>(16);
    private String direction;

    // Each direction is rotated 22.5 degrees further than the one before it, starting from 0 for "S"
    static {
        // size() before each put is the entry's index, e.g. "W" is fifth at 4 x 22.5 = 90, "N" is
        // 180 and "SSE" is 337.5.
        rotationsByDirection.put("S", rotationsByDirection.size() * 22.5f);
        rotationsByDirection.put("SSW", rotationsByDirection.size() * 22.5f);
        rotationsByDirection.put("SW", rotationsByDirection.size() * 22.5f);
        rotationsByDirection.put("WSW", rotationsByDirection.size() * 22.5f);
        rotationsByDirection.put("W", rotationsByDirection.size() * 22.5f);
        rotationsByDirection.put("WNW", rotationsByDirection.size() * 22.5f);
        rotationsByDirection.put("NW", rotationsByDirection.size() * 22.5f);
        rotationsByDirection.put("NNW", rotationsByDirection.size() * 22.5f);
        rotationsByDirection.put("N", rotationsByDirection.size() * 22.5f);
        rotationsByDirection.put("NNE", rotationsByDirection.size() * 22.5f);
        rotationsByDirection.put("NE", rotationsByDirection.size() * 22.5f);
        rotationsByDirection.put("ENE", rotationsByDirection.size() * 22.5f);
        rotationsByDirection.put("E", rotationsByDirection.size() * 22.5f);
        rotationsByDirection.put("ESE", rotationsByDirection.size() * 22.5f);
        rotationsByDirection.put("SE", rotationsByDirection.size() * 22.5f);
        rotationsByDirection.put("SSE", rotationsByDirection.size() * 22.5f);
    }

    public ForecastWindDirectionViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean hasDirection() {
        // Keys are exact and case-sensitive, e.g. "n" is not found.
        return direction != null && rotationsByDirection.containsKey(direction);
    }

    private void applyRotation() {
        if (hasDirection()) {
            // Unboxing is safe because hasDirection confirmed that the key exists.
            float rotation = rotationsByDirection.get(direction);
            setRotation(rotation);
        }
    }

    @Override
    public void setDirection(String direction) {
        if (direction == null) {
            // INVISIBLE keeps the layout space; the stored direction is left as it was.
            setVisibility(View.INVISIBLE);
            return;
        }
        if (getVisibility() != VISIBLE) {
            setVisibility(View.VISIBLE);
        }
        // TextUtils.equals accepts null, which covers the first call when no direction is stored.
        if (!TextUtils.equals(this.direction, direction)) {
            this.direction = direction;
            // An unknown string is still stored, so repeating it later does not retry the
            // rotation.
            applyRotation();
        }
    }
}
