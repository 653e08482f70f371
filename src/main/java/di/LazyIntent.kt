package di

import android.content.Intent
import javax.inject.Provider

/** Makes a new Intent for each result a screen sets. */
class LazyIntent : Provider<Intent> {
    /**
     * A fresh Intent per call, so extras never carry over between results.
     */
    override fun get() = Intent()
}
