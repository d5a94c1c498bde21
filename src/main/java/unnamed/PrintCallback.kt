/*
 * Contract for reporting a print result, either as an error or as completion.
 */
package unnamed

interface PrintCallback {
    fun onError(ex: Exception)
    fun onComplete()

    companion object
}
