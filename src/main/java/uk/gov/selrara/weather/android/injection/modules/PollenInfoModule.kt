package uk.gov.selrara.weather.android.injection.modules

import uk.gov.selrara.weather.android.controllers.forecast.indicatorInfo.pollen.PollenInfoActivity

/** The pollen screen, which takes the saved locations its repository loads. */
class PollenInfoModule(val activity: PollenInfoActivity)
