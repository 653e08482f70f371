package uk.gov.selrara.weather.android.widgets

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** Where the tap-to-refresh screen is: asking for location services, waiting for a fix, updating. */
class RefreshViewModel : ViewModel() {

    /**
     * Init is the state before any update; the others follow the refresh steps in order.
     */
    enum class State { Init, RequestLocationServices, WaitingForCurrentLocation, Updating }

    /**
     * Starting at Init gives observers a value as soon as they subscribe.
     */
    private val mutableState = MutableLiveData(State.Init)

    val state: LiveData<State>
        get() = mutableState

    fun updateState(state: State) {
        // Setting value must happen on the main thread; other threads need postValue.
        mutableState.value = state
    }
}
