/*
 * Pairs a payload with the epoch millisecond time this wrapper was created.
 */
package uk.gov.selrara.weather.android.model

class MetResponse<T:Any>
{
    lateinit var data: T
    var  apiResponseTime: Long = System.currentTimeMillis()
}
