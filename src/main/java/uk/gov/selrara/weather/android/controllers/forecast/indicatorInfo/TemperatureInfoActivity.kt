/*
 * Shows a static temperature information screen. onCreate injects dependencies, inflates the
 * layout and installs it. It then makes the layout's toolbar the action bar, with an up arrow and
 * a blank title.
 */
package uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo

import uk.gov.selrara.weather.android.databinding.TemperatureInfoBinding

import android.os.Bundle

import base.BaseActivity

import uk.gov.selrara.weather.android.SelraRaApplication

class TemperatureInfoActivity : BaseActivity() {
    private var binding: TemperatureInfoBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SelraRaApplication.instance.component.inject(this)
        binding = TemperatureInfoBinding.inflate(layoutInflater)
        binding?.let {
            setContentView(it.root)
            setSupportActionBar(it.toolbar)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.title = null
        }
    }

    companion object
}
