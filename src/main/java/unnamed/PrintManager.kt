/*
 * Runs print jobs one at a time in one coroutine loop on a single-thread dispatcher. enqueue adds
 * a job to queue and sends it over a channel. The loop then starts a session and waits on
 * resultChannel until onComplete sends true or onError, after its retries, sends false. The
 * callbacks run as children of threadJob on the same thread and share currentJob.
 * forceStopAndReset cancels that job tree and starts a new loop.
 */
package unnamed

import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import unnamed.PrintJob.JobType

object PrintManager: PrintCallback {

    /**
     * Non-null only while the loop waits for a result, so callbacks that arrive between jobs see
     * null and give up.
     */
    private var currentJob: PrintJob? = null

    /** The jobs enqueued and not finished yet, oldest first. */
    val queue: MutableList<PrintJob> = java.util.Collections.synchronizedList(ArrayList())

    private val printDispatcher = Executors.newSingleThreadExecutor()
        .asCoroutineDispatcher()

    /**
     * A rendezvous channel: send suspends until the loop receives, which is why enqueue sends from
     * a launched coroutine instead of blocking its caller.
     */
    private val printJobChannel = Channel<PrintJob>()

    // Receives the outcome of the job currently being printed
    private val resultChannel = Channel<Boolean>()

    /**
     * Parent of the loop and of every coroutine launched by enqueue and the callbacks, so
     * cancelling it stops all of them.
     */
    private lateinit var threadJob: Job

    init {
        startPrintLoop()
    }

    // Handles queued jobs one at a time on the single print thread
    private fun startPrintLoop() {
        Logger.debug("Createing new printerInfo coroutine job")
        threadJob = GlobalScope.launch(printDispatcher) {
            Logger.debug("Starting print process ${Thread.currentThread().name}")
            while (true) {
                runPrintLoop()
            }
        }
    }

    private suspend fun runPrintLoop() {
        currentJob = printJobChannel.receive()
        Logger.debug("Printing $currentJob")
        processJob(currentJob!!)
        // The value is not read: the job is dropped from queue after success and after giving up
        // alike.
        resultChannel.receive()
        Logger.debug("Finished $currentJob")
        queue.remove(currentJob)
        currentJob = null
        delay(25)
    }

    @Synchronized fun enqueue(job: PrintJob) {
        Logger.debug("adding $job")
        queue.add(job)
        // threadJob is read at call time, so after a reset new sends attach to the new loop.
        GlobalScope.launch(threadJob + printDispatcher) {
            printJobChannel.send(job)
        }
    }

    private suspend fun processJob(job: PrintJob) {
        val session = PrinterInfo.actionsFactory.createSession(job, this)
        session.onResult(job.data)
        when (job.type) {
            JobType.Print -> printWithConnection(session)
            JobType.OpenCashDrawer -> session.finish()
            else -> { }
        }
    }

    private suspend fun printWithConnection(session: PrintSession) {
        if (session.hasMore()) {
            session.flush()
        } else {
            Logger.debug("Print issue: can't connect.")
            delay(1000)
            // A ResetCallback's execute reports an error to onError, so a failed connection takes
            // the retry path.
            session.printSection(ResetCallback())
        }
    }

    override fun onComplete() {
        GlobalScope.launch(threadJob + printDispatcher) {
            Logger.debug("onPrintSuccess [${currentJob?.id ?: "No id"}] ")
            delay(25)
            if (abortIfNoCurrentJob()) return@launch
            resultChannel.send(true)
        }
    }

    override fun onError(e: Exception) {
        GlobalScope.launch(threadJob + printDispatcher) {
            Logger.warn("onPrintFailed - ${e.message}")
            // Stops a callback that arrives after forceStopAndReset has cancelled the tree.
            if (!isActive || threadJob.isCancelled) {
                Logger.warn("threadJob is dead, abort.")
                return@launch
            }

            delay(1000)
            if (abortIfNoCurrentJob()) {
                Logger.warn("currentJob is null, abort.")
                return@launch
            }

            // If attempts goes from 9 to 10 the job is abandoned. Below that, processJob reruns
            // while the loop still waits at resultChannel.
            currentJob!!.attempts += 1
            if (currentJob!!.attempts >= 10) {
                Logger.error("Stop trying $currentJob.")
                resultChannel.send(false)
                return@launch
            }
            Logger.debug("Retry #${currentJob!!.attempts} - $currentJob")
            processJob(currentJob!!)
        }
    }

    private fun abortIfNoCurrentJob(): Boolean {
        if (currentJob == null) {
            Logger.warn("currentJob == null abort")
            return true
        }
        return false
    }

    fun hasCurrentJob() = currentJob != null

    /**
     * Cancels the print loop with the sends and results still under way in it, and clears the queue
     * and the current job, so that the new loop starts empty.
     */
    @Synchronized fun forceStopAndReset() {
        Logger.error("Force stop printerInfo thread. Clear All!")
        // Cancels pending sends and result waits together, so none reach the new loop.
        threadJob.cancel(CancellationException("Force stop"))
        queue.clear()
        currentJob = null
        startPrintLoop()
    }
}
