package logging

import timber.log.Timber

/**
 * The app's logging, through Timber: formats take String.format arguments.
 */
object AppLogger {

    @JvmStatic
    fun log(format: String, vararg args: Any?) = Timber.i(format, *args)

    @JvmStatic
    fun debug(format: String, vararg args: Any?) = Timber.d(format, *args)

    @JvmStatic
    fun info(format: String, vararg args: Any?) = Timber.i(format, *args)

    @JvmStatic
    fun warn(format: String, vararg args: Any?) = Timber.w(format, *args)

    @JvmStatic
    fun error(format: String, vararg args: Any?) = Timber.e(format, *args)

    @JvmStatic
    fun error(t: Throwable?, message: String) = Timber.e(t, message)

    @JvmStatic
    fun tag(tag: String): Timber.Tree = Timber.tag(tag)
}
