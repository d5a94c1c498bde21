/*
 * Reports an async result, possibly null, or its failure.
 */
package unnamed

/**
 * Parent: None.
 */
interface Callback<T> {

    fun onComplete(response: T?)

    fun onFailure(t:Throwable)
}
