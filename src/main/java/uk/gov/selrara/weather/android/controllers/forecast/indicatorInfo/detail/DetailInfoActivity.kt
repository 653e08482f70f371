/*
 * Displays a fixed information page whose header and body are each built from two string resources
 * joined by StyledTextBuilder. onCreate injects dependencies, installs the layout and sets up the
 * toolbar with an up arrow and a blank title before filling the text. launch starts the page from
 * any activity without extras.
 */
package uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.detail

import utils.StyledTextBuilder

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import base.BaseActivity
import uk.gov.selrara.weather.android.databinding.DetailInfoBinding

import uk.gov.selrara.weather.android.SelraRaApplication
import uk.gov.selrara.weather.android.R

class DetailInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SelraRaApplication.instance.component.inject(this)
        val binding = DetailInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = null

        // The first resource is appended with appendL1 and the second with appendL2, in that
        // order; the body below repeats the same pattern with its own two strings.
        binding.titleView.text = StyledTextBuilder()
            .appendL1(resources.getString(R.string.rh_indicator_info_header_part_one))
            .appendL2(resources.getString(R.string.rh_indicator_info_header_part_two))
            .build()

        binding.bodyView.text = StyledTextBuilder()
            .appendL1(resources.getString(R.string.rh_indicator_info_body_part_one))
            .appendL2(resources.getString(R.string.rh_indicator_info_body_part_two))
            .build()
    }

    companion object {
        @JvmStatic
        fun launch(activity: Activity) {
            val intent = Intent(activity, DetailInfoActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
