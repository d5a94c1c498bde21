/*
 * Holds API calls in two persistent task queues and replays them to the server. enqueueTask routes
 * each task to the main queue, or to the failed queue when that queue already holds a task of the
 * same name. Each queue hands tasks back through its callback. processTask sends each task with
 * the sender for its API path. The response then decides, in handleSuccess or handleFailure,
 * whether the task succeeded, failed or is abandoned, and an abandoned task moves to the failed
 * queue with all its same-named tasks. After each finished task the queue counts and a corruption
 * flag are folded into a ConnectionState that is posted on the EventBus.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.content.DialogInterface;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import unnamed.TaskQueueListener.Result2;

import static unnamed.ThreadUtil.logIfMainThread;
import static unnamed.ThreadUtil.runDelayedOnSingleThread;
import static unnamed.ThreadUtil.runOnIo;
import static unnamed.ThreadUtil.runOnSingleThread;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passed as the database error handler of both queues, so corruption in either database ends in
 * handleCorruption.
 */
public class OfflineQueueManager implements DatabaseErrorHandler {

    /**
     * Set to null by every handled failure and refilled by the next success, so getLastSyncTime
     * returns null while the latest outcome was a failure.
     */
    private Date lastSyncTime = new Date();
    private ConnectionState connectionState = ConnectionState.Connected;
    private TaskQueue taskQueue;
    /**
     * Latest callback built for each queue; every processTask call replaces the one for its queue.
     */
    private Callback<BaseResponse> taskQueueCallback;
    private TaskQueue failedTaskQueue;
    private Callback<BaseResponse> failedQueueCallback;
    private Callback<PaymentsResponse> taskBatchCallback;
    private Callback<PaymentsResponse> failedBatchCallback;
    /**
     * Last state posted on the bus; updateConnectionState compares against it to skip reposting an
     * unchanged state.
     */
    private ConnectionState publishedState = ConnectionState.Connected;
    /**
     * Set on the first dialog, so the corruption dialog is posted at most once per instance.
     */
    private boolean corruptionNotified = false;
    private boolean databaseCorrupted = false;

    public enum ConnectionState {
        Connected, Warning, Disconnected, Corrupted
    }

    @Override
    public void onCorruption(SQLiteDatabase dbObj) {
        Logger.error("DatabaseErrorHandler onCorruption for " + dbObj.toString());
        // Handled on the same single thread that routes tasks, so the flag and the dialog are set
        // in line with queued work.
        runOnSingleThread(this::handleCorruption);
    }


    /**
     * Both queues open at once; the first state update waits one second on the single thread.
     */
    public OfflineQueueManager() {
        getTaskQueue();
        getFailedTaskQueue();
        runDelayedOnSingleThread(this::updateConnectionState, 1, TimeUnit.SECONDS);
    }

    public TaskQueue getTaskQueue() {
        // The check here is unsynchronized; creation is synchronized and checks the field again
        // before building.
        if (taskQueue == null) {
            createTaskQueue();
        }
        return taskQueue;
    }

    private synchronized void createTaskQueue() {
        if (taskQueue == null) {
            TaskQueue.Callback onTaskQueueCallback = new TaskQueue.Callback() {

                @Override
                public void onTask(ApiTask task, TaskQueueListener listener) {
                    // Each task is handed to runOnIo for sending.
                    runOnIo(() -> dispatchTask(task, listener));
                }

                private void dispatchTask(ApiTask task, TaskQueueListener listener) {
                    processTask(taskQueue, task, listener);
                }

                @Override
                public void onEmpty() {
                    runOnIo(this::reportDatabaseError);

                }

                private void reportDatabaseError() {
                    Logger.error("databaseError for taskQueue");
                    handleCorruption();
                }
            };

            // The manager itself is passed as the DatabaseErrorHandler for this database.
            taskQueue = new TaskQueue(talnorio.getInstance(),  "taskQueue", null, 1, OfflineQueueManager.this, 60000L, onTaskQueueCallback);
        }
    }

    public TaskQueue getFailedTaskQueue() {
        if (failedTaskQueue == null) {
            createFailedTaskQueue();
        }
        return failedTaskQueue;
    }

    private synchronized void createFailedTaskQueue() {
        if (failedTaskQueue == null) {
            TaskQueue.Callback onFailedTaskQueueCallback = new TaskQueue.Callback() {
                @Override
                public void onTask(ApiTask task, TaskQueueListener listener) {
                    runOnIo(() -> dispatchTask(task, listener));
                }

                private void dispatchTask(ApiTask task, TaskQueueListener listener) {
                    processTask(failedTaskQueue, task, listener);
                }

                @Override
                public void onEmpty() {
                    runOnIo(this::reportDatabaseError);
                }

                private void reportDatabaseError() {
                    Logger.error("databaseError for FailedTaskQueue");
                    handleCorruption();
                }
            };

            failedTaskQueue = new TaskQueue(talnorio.getInstance(), "failedTaskQueue", null, 1, OfflineQueueManager.this, 1200000L, onFailedTaskQueueCallback);
        }
    }

    private void handleCorruption() {
        // Nothing in this class clears the flag, so from here on updateConnectionState reports
        // Corrupted whatever the queue counts are.
        databaseCorrupted = true;
        showCorruptionDialog();
        updateConnectionState();
    }

    private void showCorruptionDialog() {
        if (!corruptionNotified) {
            corruptionNotified = true;
            talnorio app = talnorio.getInstance();

            // The NA region gets the NA number; every other region gets the EU number.
            String supportPhone = app.getString(AppData.getRegion() == AppData.Region.NA ? R.string.SupportPhoneNA : R.string.SupportPhoneEU);
            String title = app.getString(R.string.StorageCorruption);
            String message = app.getString(R.string.StorageCorruptionMessage, supportPhone);
            String okButton = app.getString(R.string.OK);
            // The dialog is requested through the EventBus; its one button calls
            // onCorruptionDialogClosed.
            EventBus.getDefault().post(new DialogParams(title, message,
                    new DialogButton(okButton, this::onCorruptionDialogClosed)));

        }
    }

    private void onCorruptionDialogClosed(DialogInterface dialog, int which) {
        showCorruptionDialog();
    }

    /** Sends what both queues hold now. */
    public void syncNow() {
        // Main queue first, then the failed queue.
        getTaskQueue().processNow();
        getFailedTaskQueue().processNow();
    }

    /** True when nothing waits to be sent and no task has failed. */
    public boolean isReady() {
        return !hasPendingTasks();
    }

    public Date getLastSyncTime() {
        return lastSyncTime;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    private void updateConnectionState() {
        // Precedence is corruption, then any failed task, then any queued task. For example, 0
        // failed and 3 queued gives Warning, and 1 failed and 3 queued gives Disconnected.
        if (databaseCorrupted) {
            connectionState = ConnectionState.Corrupted;
        } else {
            if (getFailedTaskQueueCount() > 0) {
                connectionState = ConnectionState.Disconnected;
            } else if (getTaskQueueCount() != 0) {
                connectionState = ConnectionState.Warning;
            } else {
                connectionState = ConnectionState.Connected;
            }
        }

        // Warning is posted only after two seconds, with whatever state holds by then and without
        // the change check. Other states post at once, and only when they differ from
        // publishedState.
        if (connectionState == ConnectionState.Warning) {
            runDelayedOnSingleThread(this::publishConnectionState, 2, TimeUnit.SECONDS);
        } else if (publishedState != connectionState) {
            publishedState = connectionState;
            EventBus.getDefault().post(new StepTypeHolder(connectionState));
        }
    }

    private void publishConnectionState() {
        publishedState = connectionState;
        EventBus.getDefault().post(new StepTypeHolder(connectionState));
    }

    public void enqueueTask(final ApiTask task) {
        // Routed on the queue's own single thread, so tasks land in the order they were enqueued
        // (an order's save before its void).
        runOnSingleThread(() -> routeTask(task));
    }

    private void routeTask(ApiTask task) {
        // Once a name has a task in the failed queue, later tasks with that name follow it there,
        // keeping a transaction's calls in one queue.
        if (getFailedTaskQueue().hasTask(task.name)) { // check all calls for specific transaction
            Logger.debug(getFailedTaskQueue().getDatabaseName() + ": " + task.name);
            getFailedTaskQueue().enqueue(task);
        } else {
            Logger.debug(getTaskQueue().getDatabaseName() + ": " + task.name);
            getTaskQueue().enqueue(task);
        }
    }

    private void processTask(final TaskQueue queue, final ApiTask task, final TaskQueueListener listener) {
        Logger.debug(queue.getDatabaseName() + " process: " + task.apiPath + " " + task.name);

        // Built per task and kept as the latest callback for its queue.
        final Callback<BaseResponse> callback = createCallback(queue, task, listener);
        if (queue == getTaskQueue()) {
            taskQueueCallback = callback;
        } else {
            failedQueueCallback = callback;
        }

        BaseRequest taskRequest = task.getRequestObject();
        // A task whose request object is null is finished as Success, which takes it out of the
        // retry path.
        if (taskRequest == null) {
            Logger.debug("ERROR!!!! - taskRequest == null id: " + task.name);
            finishTask(queue, task, TaskQueueListener.Result2.Success, listener);
            return;
        }

        // Each path casts the stored request to the type its sender takes; for a path not listed,
        // nothing is sent and the task is not finished here.
        switch (task.apiPath) {
            case "/payment/settle/all":
                PaymentSender.submitSettleAll((SettlementRequest) taskRequest, callback);
                break;
            case "/payment/capturePayment":
                PaymentSender.submitCapture((CaptureRequest) taskRequest, callback);
                break;
            case "/order/deleteorder":
                OrderService.sendDeleteOrder((VoidOrderRequest) taskRequest, callback);
                break;
            case "/payment/batchUpdateTIP":
                // The tip path carries either one payment record, answered through the
                // BaseResponse callback, or a whole batch, answered as PaymentsResponse through
                // its own callback; any other request type sends nothing.
                if (taskRequest instanceof OrderPaymentRequest) {
                    PaymentSender.submitBatchRecord((OrderPaymentRequest) taskRequest, callback);
                } else if (taskRequest instanceof OrderBatch) {
                    final Callback<PaymentsResponse> batchCallback = createBatchCallback(queue, task, listener);
                    if (queue == getTaskQueue()) {
                        taskBatchCallback = batchCallback;
                    } else {
                        failedBatchCallback = batchCallback;
                    }
                    PaymentSender.submitBatchTip((OrderBatch) taskRequest, batchCallback);
                }
                break;
            case "/payment/processPayment":
                PaymentSender.submitPayment((Payment) taskRequest, callback);
                break;
            case "/payment/savesignature":
                PaymentSender.submitSignature((PaymentSignatureRequest) taskRequest, callback);
                break;
            case "/order/saveorder":
                OrderService.sendSaveOrder((OrderSaveRequest) taskRequest, callback);
                break;
            case "/authentication/recordUserSession":
                AuthenticationApi.sendRecordUserSession((ClockInRequest) taskRequest, callback);
                break;
            case "/generalsettings/editgeneralsettings":
                AppSettingApi.saveSetting((AppSettingRequest) taskRequest, callback);
                break;
        }
    }


    private Callback<PaymentsResponse> createBatchCallback(final TaskQueue queue, final ApiTask task, final TaskQueueListener listener) {
        return new Callback<PaymentsResponse>() {
            @Override
            public void onResponse(Call<PaymentsResponse> call, Response<PaymentsResponse> response) {
                runOnIo(() -> handleResponse(response, queue, task, listener));
            }

            private void handleResponse(Response<PaymentsResponse> response, TaskQueue queue, ApiTask task, TaskQueueListener listener) {
                // An HTTP error status passes its code to handleFailure; only a successful status
                // reaches handleSuccess.
                if (!response.isSuccessful()) {
                    handleFailure(queue, task, response.code(), listener);
                } else {
                    Logger.debug("NetworkManager BatchCallback success");
                    handleSuccess(queue, task, response.body(), listener);
                }
            }

            @Override
            public void onFailure(Call<PaymentsResponse> call, Throwable t) {
                runOnIo(() -> handleThrowable(t, queue, task, listener));
            }

            private void handleThrowable(Throwable t, TaskQueue queue, ApiTask task, TaskQueueListener listener) {
                // A transport error has no HTTP code, so it is reported as 408 and takes the same
                // failure path.
                Logger.debug("NetworkManager BatchCallback failed: " + t.toString());
                // 408: REQUEST TIMEOUT
                handleFailure(queue, task, 408, listener);
            }
        };
    }

    private Callback<BaseResponse> createCallback(final TaskQueue queue, final ApiTask task, final TaskQueueListener listener) {
        return new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                runOnIo(() -> handleResponse(response, queue, task, listener));
            }

            private void handleResponse(Response<BaseResponse> response, TaskQueue queue, ApiTask task, TaskQueueListener listener) {
                // Same split as the batch callback: error status to handleFailure, success to
                // handleSuccess.
                if (!response.isSuccessful()) {
                    handleFailure(queue, task, response.code(), listener);
                } else {
                    Logger.debug("Callback success");
                    handleSuccess(queue, task, response.body(), listener);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                runOnIo(() -> handleThrowable(t, queue, task, listener));
            }

            private void handleThrowable(Throwable t, TaskQueue queue, ApiTask task, TaskQueueListener listener) {
                // Thrown errors are mapped to 408 like in the batch callback.
                Logger.debug("NetworkManager Callback failed: " + t.toString());
                // 408: REQUEST TIMEOUT
                handleFailure(queue, task, 408, listener);
            }
        };
    }



    private Result2 handleSuccess(TaskQueue queue, ApiTask task, BaseResponse response, TaskQueueListener listener) {
        // Later rules override earlier ones: Failure by default, Abandon for main-queue tasks
        // other than the session record, Success when the body is OK, and Success for failed-queue
        // tasks past the age limit. For example, a main-queue save order answered not OK ends as
        // Abandon, while a session record with the same answer ends as Failure.
        Result2 result = Result2.Failure;

        // update the date
        if (lastSyncTime == null) {
            // Fills the time only after a failure has cleared it, so the value marks the first
            // success since then.
            lastSyncTime = new Date();
        }

        // a task in the task queue other than the user session record is abandoned unless the response is OK
        if (queue == getTaskQueue() && !task.apiPath.equals("/authentication/recordUserSession")) {
            result = Result2.Abandon;
        }

        if (response.isResponseOK()) {
            result = Result2.Success;
        }

        // success the call after 2 days
        if (queue == getFailedTaskQueue() && DateFormats.secondsSince(task.createdDate) > 172800000L) {
            result = Result2.Success;
        }

        Logger.debug(queue.getDatabaseName() + " handle " + task.apiPath + ": " + result.name() + " result = " + result.name());

        // Called for every handled response but acts only on OK batch-tip responses.
        handleBatchTipResponse(task, response);

        finishTask(queue, task, result, listener);

        return result;
    }

    private void handleBatchTipResponse(ApiTask task, BaseResponse response) {
        if (task.apiPath.equals("/payment/batchUpdateTIP") && response.isResponseOK() && response instanceof PaymentsResponse) {
            // Only the first failed payment is shown; the loop stops after one dialog.
            for (PaymentResponse2 pr : ((PaymentsResponse) response).getPaymentResponses()) {
                if (pr.isStatusFailed()) {
                    DialogParams ev = new DialogParams(talnorio.getInstance().getString(R.string.TipUpdateFailed), pr.getErrorMessage());
                    EventBus.getDefault().post(ev);
                    break;
                }
            }
        }
    }

    private Result2 handleFailure(TaskQueue queue, ApiTask task, int error, TaskQueueListener listener) {
        // Main-queue failures are finished as Failure. Failed-queue failures return at once,
        // without telling the listener or recomputing the connection state.
        Result2 result = Result2.Failure;

        Logger.debug(queue.getDatabaseName() + " handle error " + task.apiPath + " [" + error + "]: " + result.name());

        // Cleared for both queues, so any failure empties the last sync time.
        lastSyncTime = null;

        // the default result is Failure, for the failedTaskQueue
        // we don't care about other results
        if (queue == getFailedTaskQueue()) {
            return Result2.Failure;
        }

        finishTask(queue, task, result, listener);

        return result;
    }

    private void finishTask(TaskQueue queue, ApiTask task, Result2 result, TaskQueueListener listener) {
        // The listener hears the result first; after that an Abandon moves the task's name group,
        // and the state is recomputed from the new counts.
        if (listener != null) {
            listener.onTaskResult(task, result);
        }

        String queueName = queue.getDatabaseName();
        Date time = new Date(task.createdDate);
        String date = DateFormats.formatDateTime(time);
        String resultText = describeResult(result);

        Logger.debug(queueName + " - " + resultText + ": " + date + " - " + task.name);

        if (result == Result2.Abandon) {
            // move all tasks with this name from the taskQueue to the failedTaskQueue
            ArrayList<ApiTask> removed = getTaskQueue().removeByName(task.name);
            Logger.debug("moving " + removed.size() + " tasks with name " + task.name + " to failed queue");
            getFailedTaskQueue().enqueueAll(removed);
        }

        updateConnectionState();
    }

    private String describeResult(Result2 result) {
        talnorio app = talnorio.getInstance();
        switch (result) {
            case Success:
                return app.getString(R.string.Success);
            case Abandon:
                return app.getString(R.string.Abandon);
            case Failure:
                return app.getString(R.string.Failure);
            default:
                // Any other Result2 value logs an empty text.
                return "";
        }
    }

    public boolean hasPendingTasks() {
        logIfMainThread();
        // Each count call first runs logIfMainThread.
        return getTaskQueueCount() > 0 || getFailedTaskQueueCount() > 0;
    }

    // total items in the Task Queue
    public int getTaskQueueCount() {
        logIfMainThread();
        return getTaskQueue().getTaskCount();
    }

    // total items in the FailedTaskQueue
    public int getFailedTaskQueueCount() {
        logIfMainThread();
        return getFailedTaskQueue().getTaskCount();
    }

    public void clearQueues() {
        // Deletion runs via runOnIo, so the queues may still exist when clearQueues returns.
        runOnIo(this::deleteQueues);
    }

    private void deleteQueues() {
        closeQueue(taskQueue);
        closeQueue(failedTaskQueue);
        // Fields are nulled before the files are deleted, so later getters build fresh queues.
        taskQueue = null;
        failedTaskQueue = null;

        talnorio app = talnorio.getInstance();
        app.deleteDatabase("taskQueue");
        app.deleteDatabase("failedTaskQueue");

        // The count getters used here recreate both queues on new, empty databases.
        updateConnectionState();
    }

    private void closeQueue(TaskQueue queue) {
        if (queue != null) {
            queue.clearQueue();
            queue.close();
        }
    }

    boolean containsTask(String uuid) {
        logIfMainThread();
        // A null or empty uuid is never found; otherwise either queue may hold it.
        return !TextUtils.isEmpty(uuid) && (taskQueue.hasTask(uuid) || failedTaskQueue.hasTask(uuid));
    }
}
