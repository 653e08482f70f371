package utils

import android.widget.ImageView
import uk.gov.selrara.weather.android.R

/** The picture of a weather symbol number (0 clear night, 1 sunny day ... 30 thunder). */
object WeatherSymbols {
    @JvmStatic
    fun drawableFor(symbol: Int?): Int = when (symbol) {
        null -> 0
        0, 2 -> R.drawable.ic_symbol_night
        1, 3 -> R.drawable.ic_symbol_sun
        in 4..8 -> R.drawable.ic_symbol_cloud
        in 16..27 -> R.drawable.ic_symbol_snow
        else -> R.drawable.ic_symbol_rain
    }

    @JvmStatic
    fun setSymbol(view: ImageView, symbol: Int?) {
        view.setImageResource(drawableFor(symbol))
    }
}
