package uk.gov.selrara.weather.android.model

/**
 * Data model for MetSite api response
 */
class ResponseMetSite {

    /**
     * lateinit: reading before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var data: MetSite
}
