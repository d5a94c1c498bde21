/*
 * Names each thread LogUploaderThread; ApiFactory's single-thread callback executor creates its
 * threads here.
 */
package unnamed

import java.util.concurrent.ThreadFactory

/**
 * Parent: None.
 */
internal object LogUploaderThreadFactory : ThreadFactory{
    override fun newThread(runnable: Runnable): Thread {
        return Thread(runnable).apply { name = "LogUploaderThread" }
    }
}
