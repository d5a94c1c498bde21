package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * SQLite-backed queue that hands one task at a time to the callback. While idle, a timer polls
 * every interval ms. The timer is stopped while a task is out and restarted on failure, abandon or
 * a failed fetch.
 */
public class TaskQueue extends SQLiteOpenHelper implements TaskQueueListener {

    private Timer timer;
    private long interval;
    private boolean suspended;

    private boolean processing;
    private boolean valid;

    private static final String[] COLUMNS = {"id", "name", "api", "request", "description", "createdDate"};

    private Callback callback;

    /**
     * Implemented by any object wishing to listen for changes to the queue
     */
    public interface Callback{
        /**
         * The next task has been fetched and the processing of it is being handed off to the listener
         * @param task Next task to be processed
         * @param listener Listener that will handle the processing
         */
        void onTask(ApiTask task,TaskQueueListener listener);

        /**
         * When no task could be fetched from the queue
         */
        void onEmpty();
    }


    /**
     * Initialize the internal variables and class
     * @param context Database context
     * @param name Database name
     * @param factory Database factory;
     * @param version Database version
     * @param errorHandler Database error handler
     * @param interval Interval to poll database for tasks
     * @param callback Callback for state changes
     */
    public TaskQueue(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
            DatabaseErrorHandler errorHandler , long interval, Callback callback) {
        super(context, name, factory, version, errorHandler);

        // Polling starts as soon as the queue is built; the first tick fires after one interval.
        init(interval, callback);
    }

    private void init(long interval, Callback callback){
        this.callback = callback;
        this.interval = interval;
        suspended = false;
        setProcessing(false);
        setValid(true);

        startTimer();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Fetch order depends on createdDate, and deleteTask depends on the autoincrement id.
        String SQL = "CREATE TABLE " +
                "tasks" +
                " (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "name TEXT NOT NULL DEFAULT ''," +
                "api TEXT NOT NULL DEFAULT ''," +
                "request TEXT NOT NULL DEFAULT ''," +
                "description TEXT NOT NULL DEFAULT ''," +
                "createdDate LONG NOT NULL" +
                ");";

        db.execSQL(SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("Upgrading database from version " +
                oldVersion + " to " + newVersion +
                ", which will destroy all old data");

        // Any version change discards every queued task.
        db.execSQL("DROP TABLE IF EXISTS " + "tasks");
        onCreate(db);
    }

    private synchronized boolean isSuspended() {
        return suspended;
    }

    /**
     * Whether the manager is processing a task
     * @return {@code true} if the Task Queue is waiting for TaskQueueListener.onTaskResult() to be fired.
     */
    public synchronized boolean isProcessing() {
        return processing;
    }

    /**
     * Tell the task queue that it is processing a task, or not
     * @param processing {@code true} if the Task Queue is processing a task. {@code false} otherwise
     */
    public synchronized void setProcessing(boolean processing) {
        this.processing = processing;
    }

    private synchronized Timer getTimer() {
        return timer;
    }

    private synchronized void setTimer(Timer timer) {
        this.timer = timer;
    }

    public synchronized boolean isValid() {
        return valid;
    }

    public synchronized void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * Insert an ApiTask into the tasks table
     * @param task the ApiTask to insert into the tasks table
     */
    public void enqueue(ApiTask task){

        if(isValid()){
            insertTask(task);
            // Triggers a check right away instead of waiting for the next tick. If a task is
            // already out, processNext returns early and the new row waits.
            scheduleProcessing();
        }else {
            Logger.debug(getDatabaseName() + " QUEUE INVALID! - " + task.apiPath + " " + task.name);
        }
    }

    /**
     * Insert an array list of ApiTasks into the tasks table
     * @param tasks The list of ApiTasks to enqueue
     */
    public void enqueueAll(ArrayList<ApiTask> tasks){

        if(isValid()){
            for (ApiTask task : tasks){
                insertTask(task);
            }
            scheduleProcessing();
        }
    }

    /** Checks the queue now instead of waiting for the next tick. */
    public void processNow() {
        scheduleProcessing();
    }

    private void startTimer() {

        // At most one timer exists at a time, and none is created while suspended.
        if(getTimer() == null && !isSuspended()) {

            setTimer(new Timer());
            getTimer().schedule(new TimerTask() {
                @Override
                public void run() {
                    scheduleProcessing();
                }
            }, interval, interval);
        }
    }

    private void stopTimer(){
        if(getTimer() != null) {
            getTimer().cancel();
            // A cancelled Timer cannot be rescheduled, so it is cleared here and startTimer builds
            // a new one.
            setTimer(null);
        }
    }

    /**
     * Moves processing task to background thread
     */
    private void scheduleProcessing(){

        Logger.debug(getDatabaseName() +" checking for task");

        ThreadUtil.runOnSingleThread(() -> processNext(TaskQueue.this));
    }

    /**
     * Check for a tasks row and pass the task to the callback
     */
    private void processNext(TaskQueueListener listener){
        // The flag checks come before the count query so ticks that find nothing to do skip the
        // database.
        if(!isValid()){ Logger.debug("invalid!"); return;}
        if(isSuspended()) { Logger.debug("suspended!"); return;}

        if(isProcessing()) { Logger.debug("already processing"); return;}

        //All tasks have been processed
        if(getTaskCount() == 0) { Logger.debug("tasks empty"); return;}

        Logger.debug(getDatabaseName() + " processing task");

        // Set before fetching so any other processNext returns early at the check above. It is
        // cleared only by onTaskResult, a failed fetch, or clearQueue.
        setProcessing(true);
        ApiTask task = fetchNextTask();

        if(task != null){

            // No polling while the callback owns the task. Whoever handles it must call
            // onTaskResult on the given listener, or the queue stays marked as processing and
            // stops.
            stopTimer();

            if(callback != null)
                callback.onTask(task, listener);

        }else {

            // The count was non-zero but no row came back, because of a query error or because the
            // row was removed in between.
            Logger.warn(getDatabaseName()+" failed to fetch task ");
            setProcessing(false);

            startTimer();

            if(callback != null)
                callback.onEmpty();
        }
    }

    @Override
    public void onTaskResult(ApiTask task, Result2 result) {

        // Cleared first so the scheduleProcessing below is not turned away by the processing
        // check.
        setProcessing(false);

        switch(result){

            case Success:
                // Deleted by id, then the next task is chained right away without waiting for the
                // timer. If the table is then empty, processNext returns without restarting the
                // timer; later tasks are picked up through enqueue.
                deleteTask(task);
                scheduleProcessing();
                break;

            case Abandon:
            case Failure:
                // The row stays in the table. It is still the oldest, so the next tick hands the
                // same task out again before any newer one.
                startTimer();
                break;
        }
    }

    /**
     * Remove all tasks from the database
     */
    public void clearQueue(){

        Logger.debug(getDatabaseName() +" delete queue");
        // Marked invalid first so enqueue, enqueueAll and processNext ignore the queue until
        // setValid(true).
        setValid(false);
        setProcessing(false);

        stopTimer();

        // The table is dropped and recreated, not emptied.
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();

        try{
            db.execSQL("DROP TABLE IF EXISTS " + "tasks");
            onCreate(db);
            setValid(true);

            db.setTransactionSuccessful();

        }catch (Exception ex){
            Logger.debug(ex.getLocalizedMessage());
        }finally {db.endTransaction();}
    }

    /**
     * Inserts a task as a new record into the tasks table
     *
     * @param task The task from which to bind the columns
     */
    private void insertTask(ApiTask task){
        Logger.debug(task.apiPath + " " + task.name);
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try{
            ContentValues contentValues = new ContentValues();
            contentValues.put("name", task.name);
            contentValues.put("api", task.apiPath);
            contentValues.put("request", task.encodedRequest);

            contentValues.put("description", task.description);
            contentValues.put("createdDate", task.createdDate);

            Logger.debug(getDatabaseName() + " inserting task: " + task.name);

            // Commits only when a positive row id comes back. Errors are logged and swallowed, so
            // enqueue still schedules processing after a failed insert.
            if(db.insertOrThrow("tasks", null, contentValues) > 0){
                db.setTransactionSuccessful();
                Logger.debug(getDatabaseName() + " inserted successfully");
            }else{Logger.debug(getDatabaseName() + " inserted had issues");}
        }catch (Exception ex){Logger.debug(getDatabaseName() + " insert task error: " + ex.getLocalizedMessage());}
        finally {db.endTransaction();}
    }

    /**
     * Retrieves the next available task from the database
     *
     * @return Instance of the next task in the database, null if no tasks available
     *
     */
    private ApiTask fetchNextTask(){
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;

        try {
            // Oldest createdDate first, equal timestamps in the order they were inserted.
            // Returns null both for an empty table and for any query error.
            String selectQuery = "SELECT * " +
                    "FROM " + "tasks" + " " +
                    "ORDER BY createdDate ASC, id ASC LIMIT 1";

            cursor = database.rawQuery(selectQuery, null);

            if (cursor != null && cursor.moveToFirst()) {

                ApiTask task = ApiTask.fromCursor(cursor);

                Logger.debug(getDatabaseName() + " task found: " + task.apiPath + " "+ task.name);
                return task;
            }else{Logger.debug(getDatabaseName() + " task NOT found");}
        } catch (Exception ex) {
            Logger.error("retreiveNextTask Error: " + ex.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return null;
    }

    /**
     * Deletes a task from the database
     * @param task The task to delete
     *
     */
    private void deleteTask(ApiTask task){
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();
        try {
            // If no row matches, the transaction ends without being marked successful, so nothing
            // is committed.
            int affected = db.delete("tasks", "id" + " = " + task.id, null);
            Logger.debug(getDatabaseName() +" deleted ("+affected+") " + task.apiPath + " "+ task.name);

            if (affected > 0) {
                db.setTransactionSuccessful();
                Logger.debug(getDatabaseName() +" successful delete.");
            } else {Logger.warn(getDatabaseName() +" delete failed, no rows deleted." );}

        } catch (Exception e) {Logger.warn(getDatabaseName() +" delete failed: " + e.getMessage());}
        finally {db.endTransaction();}
    }

    /**
     * Deletes all tasks by name
     * @param name The name of the tasks to delete
     *
     */
    private void deleteTasksByName(String name){
        SQLiteDatabase db = this.getWritableDatabase();

        db.beginTransaction();
        try {
            int affected = db.delete("tasks", "name" + " = ?", new String[]{name});
            Logger.debug(getDatabaseName() +" deleted ("+affected+") " + name);

            if (affected > 0) {
                db.setTransactionSuccessful();
                Logger.debug(getDatabaseName() +" successful delete.");
            } else {Logger.warn(getDatabaseName() +" delete failed, no rows deleted." );}

        } catch (Exception e) {Logger.warn(getDatabaseName() +" delete failed: " + e.getMessage());}
        finally {db.endTransaction();}
    }

    /**
     * Retrieves a list of ApiTask with a specific name, and then removes them from the database
     *
     * @param name The name of the tasks to retrieve
     *
     * @return List of ApiTask
     *
     */
    public ArrayList<ApiTask> removeByName(String name){
        ArrayList<ApiTask> outTasks = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {

            String selectQuery = "SELECT * FROM " +
                    "tasks" + " " +
                    "WHERE "+ "name" + " = ?";

            cursor = db.rawQuery(selectQuery, new String[]{name});

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    outTasks.add(ApiTask.fromCursor(cursor));
                } while (cursor.moveToNext());
            }

            Logger.debug(getDatabaseName() + " removing ("+outTasks.size()+") " + name);

            deleteTasksByName(name);

            Logger.debug(getDatabaseName() + " removed succesfully");

        } catch (Exception ex) {
            Logger.debug(ex.getLocalizedMessage());
        } finally {

            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return outTasks;
    }

    /**
     * Query to retreive the count all the tasks in the database
     * @return The number of tasks currently in the database
     */
    public int getTaskCount(){

        SQLiteDatabase db = this.getReadableDatabase();
        int count = 0;
        Cursor cursor = null;
        String id = "id";

        try {
            // count(id) counts every row because id is the primary key and never null. Returns 0
            // if the query fails.
            String selectQuery = "SELECT count(" + id +") AS count FROM " +"tasks";

            cursor = db.rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = (int) cursor.getInt(0);
            }

        } catch (Exception ex) {

            Logger.debug(getDatabaseName() + " " + ex.getLocalizedMessage());

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        Logger.debug(getDatabaseName() + " count: " + count);

        return count;
    }

    /**
     * Checks the database for tasks with a given name
     * @param name Name of the tasks to check for
     *
     * @return true if any tasks exist with specified name
     */
    public boolean hasTask(String name){
        return countByName(name) > 0;
    }

    private int countByName(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        int count = 0;
        Cursor cursor = null;

        try {
            String selectQuery = "SELECT * " +
                    "FROM " + "tasks" + " " +
                    "WHERE "+ "name" + " = ?";

            cursor = db.rawQuery(selectQuery, new String[]{name});
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getCount();
            }

        } catch (Exception ex) {
            Logger.debug(ex.getLocalizedMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return count;
    }

    /**
     * Provides a list of all tasks in the database in a simple pair.
     * @return Pairs of description and created date, oldest first
     */
    public final ArrayList<Pair<String, Long>> getDescriptionDates(){
        ArrayList<Pair<String, Long>> outTasks = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            String selectQuery = "SELECT " +
                    "description, createdDate" + " " +
                    "FROM " + "tasks" + " " +

                    "ORDER BY " + "createdDate"  + " " +
                    "ASC";

            cursor = db.rawQuery(selectQuery, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Indexes 0 and 1 follow the column order of the SELECT above.
                    String desc = cursor.getString(0);
                    Long date = cursor.getLong(1);
                    outTasks.add(new Pair<>(desc, date));

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {Logger.debug(ex.getLocalizedMessage());}
        finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return outTasks;
    }

    /**
     * Provides a list of all tasks in the database as a ApiTask object
     * @return All tasks, oldest first
     */
    public final ArrayList<ApiTask> getAllTasks(){
        ArrayList<ApiTask> outTasks = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try {
            String selectQuery = "SELECT * FROM " + "tasks" + " " +
                    "ORDER BY createdDate"  + " " +
                    "ASC";

            cursor = db.rawQuery(selectQuery, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    outTasks.add(ApiTask.fromCursor(cursor));

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {Logger.debugThrowable(ex);}
        finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return outTasks;
    }
}
