/*
 * Persists table layout records (id, name, room, rotation, scale, x and y position, shape, seat
 * count, status text, size and type) in the SQLite table `tables` through Room, and reads them
 * back. Each write wraps one adapter or shared statement in a Callable that begins a transaction,
 * runs the statement, marks success and ends the transaction; CoroutinesRoom.execute runs that
 * Callable while the Kotlin caller suspends. Reads take two forms. Suspending reads run once and
 * release their pooled query in a finally block. LiveData reads are re-run by the invalidation
 * tracker whenever `tables` changes, and they release their query only when the Callable is
 * finalized. Every reader turns cursor columns into TableData with the same column-by-column
 * mapping, and one also wraps each row in TableViewData.
 */
package com.talnorio.androidclient.model.table;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Every field is final and set once in the constructor, and all per-call state lives in the local
 * Callables, so methods share only the database handle and the statement objects.
 */
@SuppressWarnings(value = {"unchecked"})
public final class TableDao_Impl implements TableDao {
  // Database handle used by every adapter, query and transaction in this class; each write groups
  // its statement into one transaction on it.
  private final RoomDatabase __db;

  // Uses INSERT OR REPLACE, so inserting an entity whose table_id already exists replaces that row
  // instead of throwing a conflict.
  private final EntityInsertionAdapter<TableData> __insertionAdapterOfTableData;

  // Deletes by table_id alone; every other field of the passed entity is ignored.
  private final EntityDeletionOrUpdateAdapter<TableData> __deletionAdapterOfTableData;

  // Rewrites all twelve columns of the row matched by the entity's current table_id.
  private final EntityDeletionOrUpdateAdapter<TableData> __updateAdapterOfTableData;

  // One reusable DELETE without arguments, acquired and released around each nukeTable call.
  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  // No SQL runs here; each adapter only supplies its query text and binding logic for later calls.
  public TableDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTableData = new EntityInsertionAdapter<TableData>(__db) {
      @Override
      public String createQuery() {
        // Placeholder positions 1 to 12 follow this column list, and bind() below must fill them
        // in the same order, so adding or moving a column means changing both together.
        return "INSERT OR REPLACE INTO `tables` (`table_id`,`table_name`,`table_room_name`,`table_rotation`,`table_scale`,`table_x`,`table_y`,`table_shape`,`table_num_seats`,`table_currentStatus`,`table_size`,`table_type`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TableData value) {
        // A null id is bound as SQL NULL rather than skipped, so position 1 always gets a value
        // and the later indexes stay aligned.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getRoomName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRoomName());
        }
        // These primitive getters have no null branch, so rotation, scale and both coordinates
        // always store a number; rotation is read back later with getFloat, so it returns at float
        // precision.
        stmt.bindDouble(4, value.getRotation());
        stmt.bindDouble(5, value.getScale());
        stmt.bindDouble(6, value.getCenterX());
        stmt.bindDouble(7, value.getCenterY());
        // Shape, seat count, size and type are bound as integers and read back with getInt.
        stmt.bindLong(8, value.getShape());
        stmt.bindLong(9, value.getNumberOfGuests());
        // The status text is the only nullable column after the name fields; null becomes SQL NULL
        // and comes back as null from getString.
        if (value.getState() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getState());
        }
        stmt.bindLong(11, value.getSize());
        stmt.bindLong(12, value.getType());
      }
    };
    this.__deletionAdapterOfTableData = new EntityDeletionOrUpdateAdapter<TableData>(__db) {
      @Override
      public String createQuery() {
        // With a null id this becomes table_id = NULL, which SQLite never treats as true, so
        // nothing is deleted.
        return "DELETE FROM `tables` WHERE `table_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TableData value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfTableData = new EntityDeletionOrUpdateAdapter<TableData>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement with an exception, which then
        // rolls back the caller's transaction. There are thirteen placeholders: twelve new values,
        // plus the key used in the WHERE clause.
        return "UPDATE OR ABORT `tables` SET `table_id` = ?,`table_name` = ?,`table_room_name` = ?,`table_rotation` = ?,`table_scale` = ?,`table_x` = ?,`table_y` = ?,`table_shape` = ?,`table_num_seats` = ?,`table_currentStatus` = ?,`table_size` = ?,`table_type` = ? WHERE `table_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TableData value) {
        // Position 1 gets the same id as the WHERE at position 13, so the key itself does not
        // change through this adapter.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getRoomName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRoomName());
        }
        stmt.bindDouble(4, value.getRotation());
        stmt.bindDouble(5, value.getScale());
        stmt.bindDouble(6, value.getCenterX());
        stmt.bindDouble(7, value.getCenterY());
        stmt.bindLong(8, value.getShape());
        stmt.bindLong(9, value.getNumberOfGuests());
        if (value.getState() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getState());
        }
        stmt.bindLong(11, value.getSize());
        stmt.bindLong(12, value.getType());
        // A null id binds NULL in the WHERE, which matches no row, so the update then affects
        // nothing and raises no error.
        if (value.getId() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getId());
        }
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so this removes every row of `tables` in one statement.
        final String _query = "DELETE FROM tables";
        return _query;
      }
    };
  }

  // Suspends until the row is written, then completes with the row id reported by
  // insertAndReturnId.
  @Override
  public Object insert(final TableData table, Continuation<? super Long> $completion) {
    // The true flag runs the Callable on Room's transaction executor. The returned Object is
    // either the result or the coroutine suspension marker that the Kotlin caller resumes from.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The order is begin, mark successful, then end in finally. If insertAndReturnId throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the write back.
        __db.beginTransaction();
        try {
          long _result = __insertionAdapterOfTableData.insertAndReturnId(table);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // All elements are written in one transaction, so a failure on any element also undoes the rows
  // written before it. The returned array holds one row id per element, in input order.
  @Override
  public Object insert(final TableData[] table, Continuation<? super Long[]> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long[]>() {
      @Override
      public Long[] call() throws Exception {
        __db.beginTransaction();
        try {
          // Each element goes through the same REPLACE statement, so two elements with the same
          // non-null id leave only the later one stored.
          Long[] _result = __insertionAdapterOfTableData.insertAndReturnIdsArrayBox(table);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Same as the array form, but for a list. An empty list commits an empty transaction and
  // completes with an empty array.
  @Override
  public Object insert(final List<? extends TableData> table, Continuation<? super Long[]> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long[]>() {
      @Override
      public Long[] call() throws Exception {
        __db.beginTransaction();
        try {
          Long[] _result = __insertionAdapterOfTableData.insertAndReturnIdsArrayBox(table);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Completes with Unit once the delete commits. The number of removed rows from handle() is
  // dropped, so the caller cannot tell whether any row matched.
  @Override
  public Object delete(final TableData table, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Runs inside the transaction so that an exception from handle() leads to a rollback
          // instead of a commit.
          __deletionAdapterOfTableData.handle(table);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Completes with Unit after commit; the count of updated rows is discarded, as in delete.
  @Override
  public Object update(final TableData table, Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // With UPDATE OR ABORT, a conflict throws here, setTransactionSuccessful is skipped, and
          // endTransaction rolls back.
          __updateAdapterOfTableData.handle(table);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Suspends until every row of `tables` is gone; rows in other tables are untouched.
  @Override
  public Object nukeTable(Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction begins and released in finally after it
        // ends, so it returns to the shared pool even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
        __db.beginTransaction();
        try {
          // The count of deleted rows is ignored; an already empty table simply commits with no
          // change.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfNukeTable.release(_stmt);
        }
      }
    }, $completion);
  }

  // Suspending read of tables in one room that have orders for one host, sorted by status text in
  // ascending order. The inner join yields one result row per matching order, so a table with
  // three matching orders appears three times, and a table with none does not appear.
  @Override
  public Object getMyTablesViewDataSync(String roomName, long hostID,
      Continuation<? super List<TableViewData>> $completion) {
    // LIKE is case-insensitive for ASCII letters and treats % and _ in roomName as wildcards.
    // hostID is compared as text, so without wildcards it acts as equality: 42 matches hostId 42
    // but not 420.
    final String _sql = "SELECT * FROM orders INNER JOIN tables ON table_name = tableNo WHERE table_room_name LIKE ? AND hostId LIKE ? ORDER BY table_currentStatus ASC";
    // Acquires a pooled statement with two argument slots; it goes back to the pool in the
    // Callable's finally after its single run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null roomName binds NULL, and LIKE NULL is never true, so the result list is then empty.
    if (roomName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, roomName);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, hostID);
    // The false flag runs this read outside a transaction, on Room's query executor rather than
    // the transaction executor.
    return CoroutinesRoom.execute(__db, false, new Callable<List<TableViewData>>() {
      @Override
      public List<TableViewData> call() throws Exception {
        // Passing false skips copying the cursor into memory; every row is consumed before the
        // finally closes it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per run. getColumnIndexOrThrow throws
          // IllegalArgumentException if the SELECT * result lacks any of these twelve names.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "table_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "table_name");
          final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "table_room_name");
          final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "table_rotation");
          final int _cursorIndexOfScale = CursorUtil.getColumnIndexOrThrow(_cursor, "table_scale");
          final int _cursorIndexOfCenterX = CursorUtil.getColumnIndexOrThrow(_cursor, "table_x");
          final int _cursorIndexOfCenterY = CursorUtil.getColumnIndexOrThrow(_cursor, "table_y");
          final int _cursorIndexOfShape = CursorUtil.getColumnIndexOrThrow(_cursor, "table_shape");
          final int _cursorIndexOfNumberOfGuests = CursorUtil.getColumnIndexOrThrow(_cursor, "table_num_seats");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "table_currentStatus");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "table_size");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "table_type");
          // The capacity is preset to the row count, so no rows give an empty list, never null.
          final List<TableViewData> _result = new ArrayList<TableViewData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TableViewData _item;
            final TableData _tmpTableData;
            // The embedded TableData becomes null only when all twelve columns are NULL; a single
            // non-NULL column is enough to build an object.
            if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfRoomName) && _cursor.isNull(_cursorIndexOfRotation) && _cursor.isNull(_cursorIndexOfScale) && _cursor.isNull(_cursorIndexOfCenterX) && _cursor.isNull(_cursorIndexOfCenterY) && _cursor.isNull(_cursorIndexOfShape) && _cursor.isNull(_cursorIndexOfNumberOfGuests) && _cursor.isNull(_cursorIndexOfState) && _cursor.isNull(_cursorIndexOfSize) && _cursor.isNull(_cursorIndexOfType)) {
              _tmpTableData = null;
            } else {
              _tmpTableData = new TableData();
              final Long _tmpId;
              // Only the id keeps a NULL check because it is a boxed Long; strings come back null
              // from getString, and the primitive columns get no NULL check.
              if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = _cursor.getLong(_cursorIndexOfId);
              }
              _tmpTableData.setId(_tmpId);
              final String _tmpName;
              _tmpName = _cursor.getString(_cursorIndexOfName);
              _tmpTableData.setName(_tmpName);
              final String _tmpRoomName;
              _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
              _tmpTableData.setRoomName(_tmpRoomName);
              final float _tmpRotation;
              _tmpRotation = _cursor.getFloat(_cursorIndexOfRotation);
              _tmpTableData.setRotation(_tmpRotation);
              final double _tmpScale;
              _tmpScale = _cursor.getDouble(_cursorIndexOfScale);
              _tmpTableData.setScale(_tmpScale);
              final double _tmpCenterX;
              _tmpCenterX = _cursor.getDouble(_cursorIndexOfCenterX);
              _tmpTableData.setCenterX(_tmpCenterX);
              final double _tmpCenterY;
              _tmpCenterY = _cursor.getDouble(_cursorIndexOfCenterY);
              _tmpTableData.setCenterY(_tmpCenterY);
              final int _tmpShape;
              _tmpShape = _cursor.getInt(_cursorIndexOfShape);
              _tmpTableData.setShape(_tmpShape);
              final int _tmpNumberOfGuests;
              _tmpNumberOfGuests = _cursor.getInt(_cursorIndexOfNumberOfGuests);
              _tmpTableData.setNumberOfGuests(_tmpNumberOfGuests);
              final String _tmpState;
              _tmpState = _cursor.getString(_cursorIndexOfState);
              _tmpTableData.setState(_tmpState);
              final int _tmpSize;
              _tmpSize = _cursor.getInt(_cursorIndexOfSize);
              _tmpTableData.setSize(_tmpSize);
              final int _tmpType;
              _tmpType = _cursor.getInt(_cursorIndexOfType);
              _tmpTableData.setType(_tmpType);
            }
            // TableViewData is built even when its TableData is null, so the list length always
            // equals the row count.
            _item = new TableViewData(_tmpTableData);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed and the statement released here, because this query runs only
          // once.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Uses the same filter as getMyTablesViewDataSync but with no ORDER BY, so rows come in whatever
  // order SQLite produces. Each matching order again adds one TableData.
  @Override
  public Object getMyTablesPerRoomSync(String roomName, long hostID,
      Continuation<? super List<? extends TableData>> $completion) {
    // The join lists tables first here; the mapping finds columns by name, so the join order does
    // not change which fields are read.
    final String _sql = "SELECT * FROM tables INNER JOIN orders ON table_name = tableNo WHERE table_room_name LIKE ? AND hostId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (roomName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, roomName);
    }
    _argIndex = 2;
    // The host id is bound as a long and compared with LIKE, the same as in the view variant.
    _statement.bindLong(_argIndex, hostID);
    return CoroutinesRoom.execute(__db, false, new Callable<List<? extends TableData>>() {
      @Override
      public List<? extends TableData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "table_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "table_name");
          final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "table_room_name");
          final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "table_rotation");
          final int _cursorIndexOfScale = CursorUtil.getColumnIndexOrThrow(_cursor, "table_scale");
          final int _cursorIndexOfCenterX = CursorUtil.getColumnIndexOrThrow(_cursor, "table_x");
          final int _cursorIndexOfCenterY = CursorUtil.getColumnIndexOrThrow(_cursor, "table_y");
          final int _cursorIndexOfShape = CursorUtil.getColumnIndexOrThrow(_cursor, "table_shape");
          final int _cursorIndexOfNumberOfGuests = CursorUtil.getColumnIndexOrThrow(_cursor, "table_num_seats");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "table_currentStatus");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "table_size");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "table_type");
          // Unlike the view variant, every row produces a non-null TableData, with no all-NULL
          // check.
          final List<TableData> _result = new ArrayList<TableData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TableData _item;
            _item = new TableData();
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpRoomName;
            _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
            _item.setRoomName(_tmpRoomName);
            final float _tmpRotation;
            _tmpRotation = _cursor.getFloat(_cursorIndexOfRotation);
            _item.setRotation(_tmpRotation);
            final double _tmpScale;
            _tmpScale = _cursor.getDouble(_cursorIndexOfScale);
            _item.setScale(_tmpScale);
            final double _tmpCenterX;
            _tmpCenterX = _cursor.getDouble(_cursorIndexOfCenterX);
            _item.setCenterX(_tmpCenterX);
            final double _tmpCenterY;
            _tmpCenterY = _cursor.getDouble(_cursorIndexOfCenterY);
            _item.setCenterY(_tmpCenterY);
            final int _tmpShape;
            _tmpShape = _cursor.getInt(_cursorIndexOfShape);
            _item.setShape(_tmpShape);
            final int _tmpNumberOfGuests;
            _tmpNumberOfGuests = _cursor.getInt(_cursorIndexOfNumberOfGuests);
            _item.setNumberOfGuests(_tmpNumberOfGuests);
            final String _tmpState;
            _tmpState = _cursor.getString(_cursorIndexOfState);
            _item.setState(_tmpState);
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            _item.setSize(_tmpSize);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setType(_tmpType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The statement is released after the single run, so this method must acquire a fresh
          // one on every call.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Observable list of tables whose room name matches the LIKE pattern. While the LiveData is
  // active, its Callable re-runs each time `tables` is invalidated.
  @Override
  public LiveData<List<TableData>> getAllTablesPerRoom(String roomName) {
    final String _sql = "SELECT * FROM tables WHERE table_room_name LIKE ?";
    // Acquired once per LiveData, not once per run. Every refresh reuses the same bound statement,
    // so it cannot be released in the Callable's finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (roomName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, roomName);
    }
    // Only writes to `tables` trigger a refresh. The false flag means each refresh runs outside a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"tables"}, false, new Callable<List<TableData>>() {
      @Override
      public List<TableData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "table_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "table_name");
          final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "table_room_name");
          final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "table_rotation");
          final int _cursorIndexOfScale = CursorUtil.getColumnIndexOrThrow(_cursor, "table_scale");
          final int _cursorIndexOfCenterX = CursorUtil.getColumnIndexOrThrow(_cursor, "table_x");
          final int _cursorIndexOfCenterY = CursorUtil.getColumnIndexOrThrow(_cursor, "table_y");
          final int _cursorIndexOfShape = CursorUtil.getColumnIndexOrThrow(_cursor, "table_shape");
          final int _cursorIndexOfNumberOfGuests = CursorUtil.getColumnIndexOrThrow(_cursor, "table_num_seats");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "table_currentStatus");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "table_size");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "table_type");
          // A refresh that finds no rows delivers an empty list, not null, to observers.
          final List<TableData> _result = new ArrayList<TableData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TableData _item;
            _item = new TableData();
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpRoomName;
            _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
            _item.setRoomName(_tmpRoomName);
            final float _tmpRotation;
            _tmpRotation = _cursor.getFloat(_cursorIndexOfRotation);
            _item.setRotation(_tmpRotation);
            final double _tmpScale;
            _tmpScale = _cursor.getDouble(_cursorIndexOfScale);
            _item.setScale(_tmpScale);
            final double _tmpCenterX;
            _tmpCenterX = _cursor.getDouble(_cursorIndexOfCenterX);
            _item.setCenterX(_tmpCenterX);
            final double _tmpCenterY;
            _tmpCenterY = _cursor.getDouble(_cursorIndexOfCenterY);
            _item.setCenterY(_tmpCenterY);
            final int _tmpShape;
            _tmpShape = _cursor.getInt(_cursorIndexOfShape);
            _item.setShape(_tmpShape);
            final int _tmpNumberOfGuests;
            _tmpNumberOfGuests = _cursor.getInt(_cursorIndexOfNumberOfGuests);
            _item.setNumberOfGuests(_tmpNumberOfGuests);
            final String _tmpState;
            _tmpState = _cursor.getString(_cursorIndexOfState);
            _item.setState(_tmpState);
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            _item.setSize(_tmpSize);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setType(_tmpType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement stays bound for the next refresh.
          _cursor.close();
        }
      }

      // Returns the pooled statement once the Callable is garbage-collected, after the LiveData
      // stops referencing it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // One-shot suspending form of getAllTablesPerRoom, with the same pattern matching and the same
  // null rule.
  @Override
  public Object getAllTablesPerRoomSync(String roomName,
      Continuation<? super List<? extends TableData>> $completion) {
    final String _sql = "SELECT * FROM tables WHERE table_room_name LIKE ?";
    // This pooled query is released in the finally after its single run, unlike the LiveData form,
    // which keeps its query until finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (roomName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, roomName);
    }
    return CoroutinesRoom.execute(__db, false, new Callable<List<? extends TableData>>() {
      @Override
      public List<? extends TableData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "table_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "table_name");
          final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "table_room_name");
          final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "table_rotation");
          final int _cursorIndexOfScale = CursorUtil.getColumnIndexOrThrow(_cursor, "table_scale");
          final int _cursorIndexOfCenterX = CursorUtil.getColumnIndexOrThrow(_cursor, "table_x");
          final int _cursorIndexOfCenterY = CursorUtil.getColumnIndexOrThrow(_cursor, "table_y");
          final int _cursorIndexOfShape = CursorUtil.getColumnIndexOrThrow(_cursor, "table_shape");
          final int _cursorIndexOfNumberOfGuests = CursorUtil.getColumnIndexOrThrow(_cursor, "table_num_seats");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "table_currentStatus");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "table_size");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "table_type");
          // An empty list is returned when no room name matches, including when roomName is null.
          final List<TableData> _result = new ArrayList<TableData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TableData _item;
            _item = new TableData();
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpRoomName;
            _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
            _item.setRoomName(_tmpRoomName);
            final float _tmpRotation;
            _tmpRotation = _cursor.getFloat(_cursorIndexOfRotation);
            _item.setRotation(_tmpRotation);
            final double _tmpScale;
            _tmpScale = _cursor.getDouble(_cursorIndexOfScale);
            _item.setScale(_tmpScale);
            final double _tmpCenterX;
            _tmpCenterX = _cursor.getDouble(_cursorIndexOfCenterX);
            _item.setCenterX(_tmpCenterX);
            final double _tmpCenterY;
            _tmpCenterY = _cursor.getDouble(_cursorIndexOfCenterY);
            _item.setCenterY(_tmpCenterY);
            final int _tmpShape;
            _tmpShape = _cursor.getInt(_cursorIndexOfShape);
            _item.setShape(_tmpShape);
            final int _tmpNumberOfGuests;
            _tmpNumberOfGuests = _cursor.getInt(_cursorIndexOfNumberOfGuests);
            _item.setNumberOfGuests(_tmpNumberOfGuests);
            final String _tmpState;
            _tmpState = _cursor.getString(_cursorIndexOfState);
            _item.setState(_tmpState);
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            _item.setSize(_tmpSize);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setType(_tmpType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Reads every row of `tables` once, in no set order, and completes with the list.
  @Override
  public Object getAllTablesSync(
      Continuation<? super List<? extends TableData>> $completion) {
    final String _sql = "SELECT * FROM tables";
    // Zero argument slots, since this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, false, new Callable<List<? extends TableData>>() {
      @Override
      public List<? extends TableData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "table_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "table_name");
          final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "table_room_name");
          final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "table_rotation");
          final int _cursorIndexOfScale = CursorUtil.getColumnIndexOrThrow(_cursor, "table_scale");
          final int _cursorIndexOfCenterX = CursorUtil.getColumnIndexOrThrow(_cursor, "table_x");
          final int _cursorIndexOfCenterY = CursorUtil.getColumnIndexOrThrow(_cursor, "table_y");
          final int _cursorIndexOfShape = CursorUtil.getColumnIndexOrThrow(_cursor, "table_shape");
          final int _cursorIndexOfNumberOfGuests = CursorUtil.getColumnIndexOrThrow(_cursor, "table_num_seats");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "table_currentStatus");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "table_size");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "table_type");
          // With an empty table the loop never runs, and the empty preset list is returned.
          final List<TableData> _result = new ArrayList<TableData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TableData _item;
            _item = new TableData();
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpRoomName;
            _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
            _item.setRoomName(_tmpRoomName);
            final float _tmpRotation;
            _tmpRotation = _cursor.getFloat(_cursorIndexOfRotation);
            _item.setRotation(_tmpRotation);
            final double _tmpScale;
            _tmpScale = _cursor.getDouble(_cursorIndexOfScale);
            _item.setScale(_tmpScale);
            final double _tmpCenterX;
            _tmpCenterX = _cursor.getDouble(_cursorIndexOfCenterX);
            _item.setCenterX(_tmpCenterX);
            final double _tmpCenterY;
            _tmpCenterY = _cursor.getDouble(_cursorIndexOfCenterY);
            _item.setCenterY(_tmpCenterY);
            final int _tmpShape;
            _tmpShape = _cursor.getInt(_cursorIndexOfShape);
            _item.setShape(_tmpShape);
            final int _tmpNumberOfGuests;
            _tmpNumberOfGuests = _cursor.getInt(_cursorIndexOfNumberOfGuests);
            _item.setNumberOfGuests(_tmpNumberOfGuests);
            final String _tmpState;
            _tmpState = _cursor.getString(_cursorIndexOfState);
            _item.setState(_tmpState);
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            _item.setSize(_tmpSize);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setType(_tmpType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released here because this query runs exactly once per call.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Observable list of all tables sorted by room name in ascending order; tables within the same
  // room keep SQLite's order.
  @Override
  public LiveData<List<TableData>> getAllTables() {
    final String _sql = "SELECT * FROM tables ORDER BY table_room_name ASC";
    // Acquired once for the life of the LiveData and reused by each refresh; it is released in
    // finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Any insert, update, delete or nukeTable on `tables` makes observers receive a freshly read
    // list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"tables"}, false, new Callable<List<TableData>>() {
      @Override
      public List<TableData> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "table_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "table_name");
          final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "table_room_name");
          final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "table_rotation");
          final int _cursorIndexOfScale = CursorUtil.getColumnIndexOrThrow(_cursor, "table_scale");
          final int _cursorIndexOfCenterX = CursorUtil.getColumnIndexOrThrow(_cursor, "table_x");
          final int _cursorIndexOfCenterY = CursorUtil.getColumnIndexOrThrow(_cursor, "table_y");
          final int _cursorIndexOfShape = CursorUtil.getColumnIndexOrThrow(_cursor, "table_shape");
          final int _cursorIndexOfNumberOfGuests = CursorUtil.getColumnIndexOrThrow(_cursor, "table_num_seats");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "table_currentStatus");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "table_size");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "table_type");
          final List<TableData> _result = new ArrayList<TableData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TableData _item;
            _item = new TableData();
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpRoomName;
            _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
            _item.setRoomName(_tmpRoomName);
            final float _tmpRotation;
            _tmpRotation = _cursor.getFloat(_cursorIndexOfRotation);
            _item.setRotation(_tmpRotation);
            final double _tmpScale;
            _tmpScale = _cursor.getDouble(_cursorIndexOfScale);
            _item.setScale(_tmpScale);
            final double _tmpCenterX;
            _tmpCenterX = _cursor.getDouble(_cursorIndexOfCenterX);
            _item.setCenterX(_tmpCenterX);
            final double _tmpCenterY;
            _tmpCenterY = _cursor.getDouble(_cursorIndexOfCenterY);
            _item.setCenterY(_tmpCenterY);
            final int _tmpShape;
            _tmpShape = _cursor.getInt(_cursorIndexOfShape);
            _item.setShape(_tmpShape);
            final int _tmpNumberOfGuests;
            _tmpNumberOfGuests = _cursor.getInt(_cursorIndexOfNumberOfGuests);
            _item.setNumberOfGuests(_tmpNumberOfGuests);
            final String _tmpState;
            _tmpState = _cursor.getString(_cursorIndexOfState);
            _item.setState(_tmpState);
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            _item.setSize(_tmpSize);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _item.setType(_tmpType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The statement is left open here so that later refreshes can run the same query again.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Observable single table. It delivers null when no row matches, and re-reads after every change
  // to `tables`.
  @Override
  public LiveData<TableData> getTableById(long tableId) {
    // The integer argument is compared as text by LIKE, so tableId 7 matches table_id 7 but not
    // 17, because there are no wildcards.
    final String _sql = "SELECT * FROM tables WHERE table_id LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A primitive long cannot be null, so the slot is always bound, unlike the room-name queries.
    _statement.bindLong(_argIndex, tableId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"tables"}, false, new Callable<TableData>() {
      @Override
      public TableData call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "table_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "table_name");
          final int _cursorIndexOfRoomName = CursorUtil.getColumnIndexOrThrow(_cursor, "table_room_name");
          final int _cursorIndexOfRotation = CursorUtil.getColumnIndexOrThrow(_cursor, "table_rotation");
          final int _cursorIndexOfScale = CursorUtil.getColumnIndexOrThrow(_cursor, "table_scale");
          final int _cursorIndexOfCenterX = CursorUtil.getColumnIndexOrThrow(_cursor, "table_x");
          final int _cursorIndexOfCenterY = CursorUtil.getColumnIndexOrThrow(_cursor, "table_y");
          final int _cursorIndexOfShape = CursorUtil.getColumnIndexOrThrow(_cursor, "table_shape");
          final int _cursorIndexOfNumberOfGuests = CursorUtil.getColumnIndexOrThrow(_cursor, "table_num_seats");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "table_currentStatus");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "table_size");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "table_type");
          final TableData _result;
          // Only the first row is mapped. moveToFirst returns false on an empty cursor, which
          // leads to a null result.
          if(_cursor.moveToFirst()) {
            _result = new TableData();
            final Long _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getLong(_cursorIndexOfId);
            }
            _result.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result.setName(_tmpName);
            final String _tmpRoomName;
            _tmpRoomName = _cursor.getString(_cursorIndexOfRoomName);
            _result.setRoomName(_tmpRoomName);
            final float _tmpRotation;
            _tmpRotation = _cursor.getFloat(_cursorIndexOfRotation);
            _result.setRotation(_tmpRotation);
            final double _tmpScale;
            _tmpScale = _cursor.getDouble(_cursorIndexOfScale);
            _result.setScale(_tmpScale);
            final double _tmpCenterX;
            _tmpCenterX = _cursor.getDouble(_cursorIndexOfCenterX);
            _result.setCenterX(_tmpCenterX);
            final double _tmpCenterY;
            _tmpCenterY = _cursor.getDouble(_cursorIndexOfCenterY);
            _result.setCenterY(_tmpCenterY);
            final int _tmpShape;
            _tmpShape = _cursor.getInt(_cursorIndexOfShape);
            _result.setShape(_tmpShape);
            final int _tmpNumberOfGuests;
            _tmpNumberOfGuests = _cursor.getInt(_cursorIndexOfNumberOfGuests);
            _result.setNumberOfGuests(_tmpNumberOfGuests);
            final String _tmpState;
            _tmpState = _cursor.getString(_cursorIndexOfState);
            _result.setState(_tmpState);
            final int _tmpSize;
            _tmpSize = _cursor.getInt(_cursorIndexOfSize);
            _result.setSize(_tmpSize);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            _result.setType(_tmpType);
          } else {
            // Observers see null here, both before the row exists and after it is deleted.
            _result = null;
          }
          return _result;
        } finally {
          // Each refresh closes its own cursor; the statement stays bound for later refreshes.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement returns to the pool only when this Callable is finalized, since every
        // refresh reuses it.
        _statement.release();
      }
    });
  }
}
