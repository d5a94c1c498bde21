/*
 * Builds the SQLite schema behind AppDatabase and hands out its three DAOs. createOpenHelper wires
 * a RoomOpenHelper delegate into the configured helper factory. That delegate creates or drops the
 * rooms, tables and orders tables, and records the identity hash in room_master_table. The
 * InvalidationTracker watches those same three tables. Each DAO getter creates its DAO once, on
 * first use, and then reuses it.
 */
package com.talnorio.androidclient.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.talnorio.androidclient.model.table.RoomDataDao;
import com.talnorio.androidclient.model.table.RoomDataDao_Impl;
import com.talnorio.androidclient.model.table.TableDao;
import com.talnorio.androidclient.model.table.TableDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.LocalOrderDao;
import unnamed.OrderDaoImpl;

/**
 * The database behind AppDatabase, as Room's processor would generate it: the rooms, their tables
 * and the orders kept on the device. Room.databaseBuilder finds it by name.
 */
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile, so that a DAO set under the lock in a getter is seen fully built by threads that
   * read it on the unlocked fast path.
   */
  private volatile RoomDataDao _roomDataDao;
  private volatile TableDao _tableDao;
  private volatile LocalOrderDao _localOrderDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate declares schema version 1. The two strings passed after it are the identity
    // hashes that RoomOpenHelper compares with the one stored in room_master_table when it opens
    // the database.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // In SQLite an INTEGER column used as the sole primary key is the rowid, so a row inserted
        // with a null id gets a new id assigned.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rooms` (`id` INTEGER, `name` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_rooms_id` ON `rooms` (`id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_rooms_name` ON `rooms` (`name`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tables` (`table_id` INTEGER, `table_name` TEXT NOT NULL, `table_room_name` TEXT, `table_rotation` REAL NOT NULL, `table_scale` REAL NOT NULL, `table_x` REAL NOT NULL, `table_y` REAL NOT NULL, `table_shape` INTEGER NOT NULL, `table_num_seats` INTEGER NOT NULL, `table_currentStatus` TEXT, `table_size` INTEGER NOT NULL, `table_type` INTEGER NOT NULL, PRIMARY KEY(`table_id`))");
        // Flags such as hasCreditCardPayments are stored as INTEGER, and order and payment details
        // as BLOB. orderId is NOT NULL, so every order needs its own id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `orders` (`orderId` INTEGER NOT NULL, `hostId` INTEGER NOT NULL, `hostName` TEXT, `orderCategory` TEXT, `timeCreated` INTEGER NOT NULL, `timeModifiedOnClient` INTEGER NOT NULL, `timeClosed` INTEGER NOT NULL, `transactionCode` TEXT, `orderNumber` INTEGER NOT NULL, `status` TEXT, `orderType` TEXT, `orderTypeId` INTEGER NOT NULL, `tableNo` TEXT, `numberOfGuests` INTEGER NOT NULL, `orderAmount` REAL NOT NULL, `customerFirstName` TEXT, `customerLastName` TEXT, `note` TEXT, `completionStatus` INTEGER NOT NULL, `estimatedReadyTime` TEXT, `refundId` INTEGER NOT NULL, `refundStatus` TEXT, `refundAmount` REAL NOT NULL, `orderDetails` BLOB, `paymentDetails` BLOB, `hasCreditCardPayments` INTEGER NOT NULL, `extraNum1` INTEGER NOT NULL, `extraNum2` INTEGER NOT NULL, `extraNum3` INTEGER NOT NULL, `extraNum4` INTEGER NOT NULL, `extraStr1` TEXT, `extraStr2` TEXT, `extraStr3` TEXT, `extraStr4` TEXT, `extraBlob1` BLOB, PRIMARY KEY(`orderId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'talnorio-db-1')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three data tables are dropped. room_master_table is kept so createAllTables can
        // overwrite its hash row.
        _db.execSQL("DROP TABLE IF EXISTS `rooms`");
        _db.execSQL("DROP TABLE IF EXISTS `tables`");
        _db.execSQL("DROP TABLE IF EXISTS `orders`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the tracker starts, because the tracker works through this
        // database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes FTS sync triggers before any migration runs, so that they do not fire on tables
        // being changed.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "talnorio-db-1", "talnorio-db-1");
    // The file name comes from the builder's configuration, and Android's SQLite helper treats a
    // null name as an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables and no views are mapped, so observers are notified only for changes to
    // rooms, tables and orders.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "rooms", "tables", "orders");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes run in one transaction, so either all three tables are emptied or none
      // are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `rooms`");
      _db.execSQL("DELETE FROM `tables`");
      _db.execSQL("DELETE FROM `orders`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction ends even if a delete throws. After that, the WAL checkpoint and VACUUM
      // reclaim file space, but VACUUM runs only outside an enclosing transaction because SQLite
      // refuses it inside one.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // No type converters are declared, so no converter instances need to be supplied.
    return new HashMap<Class<?>, List<Class<?>>>();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Returns no auto-migrations, so any version change needs a migration added to the builder.
    return new ArrayList<Migration>();
  }

  @Override
  public RoomDataDao getRoomDataDao() {
    // Fast path without locking once the DAO exists.
    if (_roomDataDao != null) {
      return _roomDataDao;
    }
    // The check is repeated under the lock so that two threads racing here still build only one
    // instance.
    synchronized (this) {
      if (_roomDataDao == null) {
        _roomDataDao = new RoomDataDao_Impl(this);
      }
      return _roomDataDao;
    }
  }

  @Override
  public TableDao getTableDao() {
    if (_tableDao != null) {
      return _tableDao;
    }
    synchronized (this) {
      if (_tableDao == null) {
        _tableDao = new TableDao_Impl(this);
      }
      return _tableDao;
    }
  }

  /**
   * The order DAO comes from OrderDaoImpl and is created lazily in the same way as the other two
   * DAOs.
   */
  @Override
  public LocalOrderDao getExtraDao() {
    if (_localOrderDao != null) {
      return _localOrderDao;
    }
    synchronized (this) {
      if (_localOrderDao == null) {
        _localOrderDao = new OrderDaoImpl(this);
      }
      return _localOrderDao;
    }
  }
}
