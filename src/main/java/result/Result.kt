package result

import java.util.function.Consumer

/** A loaded value, or the error that stopped the load. */
sealed class Result<T, E> {

    class Success<T, E>(val value: T) : Result<T, E>()

    class Failure<T, E>(val error: E) : Result<T, E>()

    /**
     * Exactly one consumer is called; the when covers both sealed subclasses.
     */
    fun fold(onSuccess: Consumer<T>, onFailure: Consumer<E>) = when (this) {
        is Success -> onSuccess.accept(value)
        is Failure -> onFailure.accept(error)
    }
}
