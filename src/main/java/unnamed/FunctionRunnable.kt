/*
 * Adapts a Kotlin function to Runnable, so run() simply invokes it.
 */
package unnamed

import kotlin.Unit

class FunctionRunnable(private val function: () -> Unit) : Runnable {
    override fun run() {
        function()
    }
}
