/*
 * Shows a fixed help screen that explains each UV exposure level. onCreate first injects the
 * activity, then inflates the view binding and sets up the toolbar with an up arrow and no title.
 * It then fills six text views, each with a title and a body built from a pair of string resources
 * by setExposureText. Other screens open it through launch, which passes no extras, so the content
 * never depends on the caller.
 */
package uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.uv

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.widget.TextView
import base.BaseActivity
import uk.gov.selrara.weather.android.databinding.ActivityUvInfoBinding
import text.TitledTextBuilder
import uk.gov.selrara.weather.android.SelraRaApplication

class UvInfoActivity : BaseActivity() {

    private var binding: ActivityUvInfoBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection runs before the layout is inflated, so it is complete before any view is built
        // or bound.
        SelraRaApplication.instance.component.inject(this)

        binding = ActivityUvInfoBinding.inflate(layoutInflater)
        binding?.let {
            setContentView(it.root)
            setSupportActionBar(it.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            // Clearing the title keeps the activity label from showing in the toolbar next to the
            // up arrow.
            supportActionBar?.title = null

            // Title and paragraph string resources for each UV exposure level
            setExposureText(resources, 2132017599, 2132017598, it.txtUvNoneExposure)
            setExposureText(resources, 2132017595, 2132017594, it.txtUvLowExposure)
            setExposureText(resources, 2132017597, 2132017596, it.txtUvModerateExposure)
            setExposureText(resources, 2132017593, 2132017592, it.txtUvHighExposure)
            setExposureText(resources, 2132017603, 2132017602, it.txtUvVeryHighExposure)
            setExposureText(resources, 2132017591, 2132017590, it.txtUvExtremeExposure)
        }
    }

    /**
     * Looks up both strings and gives them to TitledTextBuilder, and the built result replaces the
     * view's text; an unknown resource id makes getString throw Resources.NotFoundException.
     */
    private fun setExposureText(resources: Resources, titleRes: Int, descriptionRes: Int, view: TextView) {
        view.text = TitledTextBuilder()
            .title(resources.getString(titleRes))
            .body(resources.getString(descriptionRes))
            .build()
    }

    companion object {
        @JvmStatic
        fun launch(activity: Activity) {
            val intent = Intent(activity, UvInfoActivity::class.java)
            // Uses an explicit intent with no extras, so onCreate never reads caller data.
            activity.startActivity(intent)
        }
    }
}
