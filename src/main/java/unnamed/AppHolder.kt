package unnamed

import android.app.Application

/**
 * Shared reference to [Application]
 */
object AppHolder {
    /**
     * Must be assigned before the first read, or UninitializedPropertyAccessException is thrown.
     */
    lateinit var app: Application
}
