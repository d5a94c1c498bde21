package unnamed;

/**
 * Whoever handles a task from TaskQueue.Callback.onTask reports back here once, which clears the
 * queue's processing flag.
 */
public interface TaskQueueListener {

    /**
     * When a Task has finished being processed.
     * @param task Task that was processed
     * @param result {@code Success} {@code Failure} {@code Abandon}
     */
    void onTaskResult(ApiTask task, Result2 result);

    enum Result2 {
        /**
         * The task was processed successfully and should be discarded
         */
        Success,

        /**
         * The task was not successfully processed and should be re-processed
         */
        Failure,

        /**
         * The task was abandoned and should be re-processed later
         */
        Abandon
    }
}
