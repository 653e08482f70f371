package uk.gov.selrara.weather.android.config

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/** The survey that remote config offers now. */
object FirebaseSurveyConfig {

    const val SURVEY_KEY = "survey_info"

    @JvmStatic
    fun current(): FirebaseSurveyInfo = FirebaseSurveyInfo.fromJson(FirebaseRemoteConfig.getInstance().getString(SURVEY_KEY))
}
