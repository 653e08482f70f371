/*
 * Holds advice articles; reading articles before assignment throws.
 */
package uk.gov.selrara.weather.android.model

class WarningAdvice {
    lateinit var articles: List<WarningAdviceItem>
}
