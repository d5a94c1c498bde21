/*
 * Creates either an AmplitudeLogger or a FallbackLogger from the context, and gives it its enabled
 * state through setEnabled before returning it.
 */
package unnamed

import android.content.Context

class LoggerFactory {
    companion object {
        @JvmStatic
        fun amplitudeLogger(context: Context, enabled: Boolean): Analytics {
            return AmplitudeLogger(context).apply {
                setEnabled(enabled)
            }
        }

        @JvmStatic
        fun defaultLogger(context: Context, enabled: Boolean): Analytics {
            return FallbackLogger(context).apply {
                setEnabled(enabled)
            }
        }
    }
}
