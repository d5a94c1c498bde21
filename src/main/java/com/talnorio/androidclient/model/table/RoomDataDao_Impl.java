/*
 * Implements RoomDataDao over the rooms and tables tables. Writes go through prepared insert,
 * update, delete and clear-all statements, and write() runs each one inside a transaction. Reads
 * turn room rows either into RoomServerData or into RoomViewData with the room's tables attached.
 * The suspend methods return Object because they take a Kotlin Continuation and pass it to
 * CoroutinesRoom.execute. The LiveData queries watch both tables, so a change to a table row also
 * reruns the room query, and tables are matched to a room by the room's name, not its id.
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
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Maps RoomServerData to and from `rooms`, as Room's processor would generate it. Room views also
 * get their room's tables (by room name), which their open and seated counts come from.
 */
@SuppressWarnings(value = {"unchecked"})
public final class RoomDataDao_Impl implements RoomDataDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RoomServerData> __insertionAdapterOfRoomServerData;

  private final EntityDeletionOrUpdateAdapter<RoomServerData> __deletionAdapterOfRoomServerData;

  private final EntityDeletionOrUpdateAdapter<RoomServerData> __updateAdapterOfRoomServerData;

  private final SharedSQLiteStatement __preparedStmtOfNukeTable;

  public RoomDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRoomServerData = new EntityInsertionAdapter<RoomServerData>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: inserting a room whose id already exists replaces that row instead of
        // failing.
        return "INSERT OR REPLACE INTO `rooms` (`id`,`name`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomServerData value) {
        bindRoom(stmt, value);
      }
    };
    this.__deletionAdapterOfRoomServerData = new EntityDeletionOrUpdateAdapter<RoomServerData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `rooms` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomServerData value) {
        // The only placeholder in this statement is the id in the WHERE clause.
        bindId(stmt, 1, value);
      }
    };
    this.__updateAdapterOfRoomServerData = new EntityDeletionOrUpdateAdapter<RoomServerData>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: a constraint violation aborts this statement and raises an error.
        return "UPDATE OR ABORT `rooms` SET `id` = ?,`name` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomServerData value) {
        bindRoom(stmt, value);
        // Placeholders 1 and 2 take the new id and name, and placeholder 3 is the WHERE id, bound
        // from the same value. The row is therefore matched by the room's own id.
        bindId(stmt, 3, value);
      }
    };
    this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM rooms";
      }
    };
  }

  private static void bindRoom(SupportSQLiteStatement stmt, RoomServerData value) {
    bindId(stmt, 1, value);
    // Unlike the id, name has no null branch; it is bound with bindString directly.
    stmt.bindString(2, value.name);
  }

  private static void bindId(SupportSQLiteStatement stmt, int index, RoomServerData value) {
    // A null id binds SQL NULL; otherwise the Long is unboxed into bindLong.
    if (value.getId() == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value.getId());
    }
  }

  // Runs work inside a transaction through CoroutinesRoom.execute with inTransaction true.
  // setTransactionSuccessful is reached only if work returns, so a thrown exception makes
  // endTransaction roll back, and the exception then propagates to the caller.
  private <T> Object write(Callable<T> work, Continuation<? super T> $completion) {
    return CoroutinesRoom.execute(__db, true, () -> {
      __db.beginTransaction();
      try {
        T result = work.call();
        __db.setTransactionSuccessful();
        return result;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object insert(final RoomServerData room, Continuation<? super Long> $completion) {
    // Returns the row id of the inserted or replaced row.
    return write(() -> __insertionAdapterOfRoomServerData.insertAndReturnId(room), $completion);
  }

  @Override
  public Object insert(final RoomServerData[] rooms, Continuation<? super Long[]> $completion) {
    // The array and list forms return one boxed row id per room, in input order, all within one
    // transaction.
    return write(() -> __insertionAdapterOfRoomServerData.insertAndReturnIdsArrayBox(rooms), $completion);
  }

  @Override
  public Object insert(final List<? extends RoomServerData> rooms, Continuation<? super Long[]> $completion) {
    return write(() -> __insertionAdapterOfRoomServerData.insertAndReturnIdsArrayBox(rooms), $completion);
  }

  @Override
  public Object update(final RoomServerData room, Continuation<? super Unit> $completion) {
    return write(() -> {
      // The count of changed rows that handle returns is dropped, because the Kotlin signature
      // returns Unit.
      __updateAdapterOfRoomServerData.handle(room);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object delete(final RoomServerData room, Continuation<? super Unit> $completion) {
    return write(() -> {
      __deletionAdapterOfRoomServerData.handle(room);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object nukeTable(Continuation<? super Unit> $completion) {
    return write(() -> {
      // The shared statement is acquired and released around each use, so it is compiled once and
      // then reused.
      final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
      try {
        _stmt.executeUpdateDelete();
      } finally {
        __preparedStmtOfNukeTable.release(_stmt);
      }
      return Unit.INSTANCE;
    }, $completion);
  }

  /** Rooms of the query, each with its tables. */
  private List<RoomViewData> readRoomViews(RoomSQLiteQuery statement) {
    // The statement passed in is not released here. The LiveData queries rerun it on each
    // invalidation, and getRoomsSync releases it after this method returns.
    final List<RoomViewData> rooms = new ArrayList<>();
    // All room rows are read and the cursor is closed before any tables query runs.
    final Cursor cursor = DBUtil.query(__db, statement, false, null);
    try {
      final int idIndex = cursor.getColumnIndexOrThrow(RoomColumns.ID);
      final int nameIndex = cursor.getColumnIndexOrThrow(RoomColumns.NAME);
      while (cursor.moveToNext()) {
        final RoomViewData room = new RoomViewData();
        room.setId(cursor.isNull(idIndex) ? null : cursor.getLong(idIndex));
        room.setName(cursor.getString(nameIndex));
        rooms.add(room);
      }
    } finally {
      cursor.close();
    }
    for (RoomViewData room : rooms) {
      // Runs one tables query per room, matched by name. For example, two rooms both named "Patio"
      // would each receive every table whose room name is "Patio".
      room.setItems(readTables(room.getName()));
    }
    return rooms;
  }

  private List<TableData> readTables(String roomName) {
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM tables WHERE table_room_name = ?", 1);
    statement.bindString(1, roomName);
    final Cursor cursor = DBUtil.query(__db, statement, false, null);
    try {
      // Sized from getCount so the list holds every row of the room without growing.
      final List<TableData> tables = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        final TableData table = new TableData();
        final int id = cursor.getColumnIndexOrThrow(TableColumns.ID);
        // Only the id keeps a null; the other numeric columns are read with getInt, getFloat or
        // getDouble without a null check.
        table.setId(cursor.isNull(id) ? null : cursor.getLong(id));
        table.setName(cursor.getString(cursor.getColumnIndexOrThrow(TableColumns.NAME)));
        table.setRoomName(cursor.getString(cursor.getColumnIndexOrThrow(TableColumns.ROOM_NAME)));
        table.setRotation(cursor.getFloat(cursor.getColumnIndexOrThrow(TableColumns.ROTATION)));
        table.setScale(cursor.getDouble(cursor.getColumnIndexOrThrow(TableColumns.SCALE)));
        table.setCenterX(cursor.getDouble(cursor.getColumnIndexOrThrow(TableColumns.CENTER_X)));
        table.setCenterY(cursor.getDouble(cursor.getColumnIndexOrThrow(TableColumns.CENTER_Y)));
        table.setShape(cursor.getInt(cursor.getColumnIndexOrThrow(TableColumns.SHAPE)));
        table.setNumberOfGuests(cursor.getInt(cursor.getColumnIndexOrThrow(TableColumns.NUMBER_OF_GUESTS)));
        table.setState(cursor.getString(cursor.getColumnIndexOrThrow(TableColumns.STATUS)));
        table.setSize(cursor.getInt(cursor.getColumnIndexOrThrow(TableColumns.SIZE)));
        table.setType(cursor.getInt(cursor.getColumnIndexOrThrow(TableColumns.TYPE)));
        tables.add(table);
      }
      return tables;
    } finally {
      cursor.close();
      // This one-shot statement is released here, unlike the room statement passed into
      // readRoomViews.
      statement.release();
    }
  }

  @Override
  public LiveData<List<RoomViewData>> getRoom(String name) {
    // LIKE lets the name hold % or _ wildcards, and SQLite's LIKE ignores case for ASCII letters
    // by default, so several rooms can match; hence a list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM rooms WHERE name LIKE ?", 1);
    _statement.bindString(1, name);
    // Watches both rooms and tables, so a change to either reruns readRoomViews with the same
    // bound statement.
    return __db.getInvalidationTracker().createLiveData(new String[]{"rooms", "tables"}, false, () -> readRoomViews(_statement));
  }

  @Override
  public LiveData<List<RoomViewData>> getRooms() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM rooms ORDER BY name ASC", 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"rooms", "tables"}, false, () -> readRoomViews(_statement));
  }

  @Override
  public Object getRoomsSync(Continuation<? super List<RoomViewData>> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM rooms ORDER BY name ASC", 0);
    // inTransaction is false: this is a one-shot read, and the statement is released in finally
    // once the rooms and their tables are read.
    return CoroutinesRoom.execute(__db, false, () -> {
      try {
        return readRoomViews(_statement);
      } finally {
        _statement.release();
      }
    }, $completion);
  }

  @Override
  public Object getRoomServerDataSync(Continuation<? super List<RoomServerData>> $completion) {
    // Reads rooms only, without their tables, as the RoomServerData the write statements take.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM rooms ORDER BY name ASC", 0);
    return CoroutinesRoom.execute(__db, false, () -> {
      final Cursor cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int idIndex = cursor.getColumnIndexOrThrow(RoomColumns.ID);
        final int nameIndex = cursor.getColumnIndexOrThrow(RoomColumns.NAME);
        final List<RoomServerData> result = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
          final RoomServerData room = new RoomServerData();
          room.setId(cursor.isNull(idIndex) ? null : cursor.getLong(idIndex));
          // Assigned straight to the field, which is where bindRoom reads the name from.
          room.name = cursor.getString(nameIndex);
          result.add(room);
        }
        return result;
      } finally {
        cursor.close();
        _statement.release();
      }
    }, $completion);
  }
}
