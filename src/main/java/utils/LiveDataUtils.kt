package utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

object LiveDataUtils {

    /** Hands the next value (the current one, if any) to [onValue] once. */
    @JvmStatic
    fun <T> observeOnce(data: LiveData<T>, owner: LifecycleOwner, onValue: (T) -> Unit) {
        data.observe(owner, object : Observer<T> {
            override fun onChanged(value: T) {
                // The observer is removed before onValue runs, so a value set from within onValue
                // does not reach it again.
                data.removeObserver(this)
                onValue(value)
            }
        })
    }
}
