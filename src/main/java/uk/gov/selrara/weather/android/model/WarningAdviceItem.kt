/*
 * One advice article; reading path, title or tags unset throws.
 */
package uk.gov.selrara.weather.android.model

class WarningAdviceItem {
    var important: Boolean = false
    lateinit var path: String
    lateinit var title: String
    lateinit var tags: List<String>
}
