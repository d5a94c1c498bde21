/*
 * Stores and loads order rows in the SQLite table `orders` through Room, mapping each
 * LocalOrderEntity field to a fixed column. The constructor builds one insert adapter and four
 * reusable delete statements on the shared RoomDatabase. Each write method acquires its statement,
 * binds any arguments, runs it inside a transaction and then releases it. Each read method builds
 * a pooled RoomSQLiteQuery, looks up every column index by name and copies each cursor row into a
 * new entity. The column-to-field mapping in the readers therefore has to mirror the positional
 * binding in the insert adapter, and rows count as open or closed purely by whether status equals
 * 'PAID'.
 */
package unnamed;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Blocking implementation of LocalOrderDao: every method runs its SQL on the caller's thread, and
 * each one calls assertNotSuspendingTransaction before touching the database, so a call made from
 * inside a suspending Room transaction fails instead of blocking.
 */
public final class OrderDaoImpl implements LocalOrderDao {
  /**
   * The single database handle that every statement below is compiled against and on which every
   * transaction in this class begins and ends.
   */
  private final RoomDatabase __db;

  /**
   * Binds one entity into the 35-placeholder INSERT OR REPLACE; used only by insertOrder.
   */
  private final EntityInsertionAdapter<LocalOrderEntity> __insertionAdapterOfLocalOrderEntity;

  /**
   * Reusable compiled DELETE by orderId; acquire and release must be paired, and deleteOrderById
   * releases it in its finally block so a failed delete does not leave it checked out.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOrderById;

  /**
   * Reusable DELETE for non-PAID rows whose timeModifiedOnClient is older than a bound cutoff;
   * shares its predicate with countOpenOrdersBefore.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOpenOrdersBefore;

  /**
   * Reusable DELETE for PAID rows whose timeClosed is older than a bound cutoff; shares its
   * predicate with countClosedOrdersBefore.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteClosedOrdersBefore;

  /**
   * Reusable DELETE with no arguments; despite the name its SQL only removes rows whose status is
   * not 'PAID'.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllOrders;

  /**
   * Only builds the adapter and statement holders; no SQL runs here, since each createQuery string
   * is compiled when its statement is first acquired.
   */
  public OrderDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalOrderEntity = new EntityInsertionAdapter<LocalOrderEntity>(__db) {
      @Override
      public String createQuery() {
        // The column list and the 35 placeholders are positional: placeholder n receives whatever
        // bind passes at index n, so adding, removing or reordering a column means changing this
        // list, the bind indices and every reader's index lookup together. On a conflict with an
        // existing row under a uniqueness constraint of the table, SQLite deletes the old row and
        // inserts this one rather than failing.
        return "INSERT OR REPLACE INTO `orders` (`orderId`,`hostId`,`hostName`,`orderCategory`,`timeCreated`,`timeModifiedOnClient`,`timeClosed`,`transactionCode`,`orderNumber`,`status`,`orderType`,`orderTypeId`,`tableNo`,`numberOfGuests`,`orderAmount`,`customerFirstName`,`customerLastName`,`note`,`completionStatus`,`estimatedReadyTime`,`refundId`,`refundStatus`,`refundAmount`,`orderDetails`,`paymentDetails`,`hasCreditCardPayments`,`extraNum1`,`extraNum2`,`extraNum3`,`extraNum4`,`extraStr1`,`extraStr2`,`extraStr3`,`extraStr4`,`extraBlob1`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalOrderEntity value) {
        // Indices are 1-based and follow the column list above. Reference-typed fields go through
        // bindNull when null because the platform's bindString and bindBlob reject a null value
        // with an IllegalArgumentException.
        stmt.bindLong(1, value.orderId);
        stmt.bindLong(2, value.hostId);
        if (value.hostName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.hostName);
        }
        if (value.orderCategory == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.orderCategory);
        }
        stmt.bindLong(5, value.timeCreated);
        // The entity's timeModified lands in the timeModifiedOnClient column, which is the column
        // the open-order purge and count compare against.
        stmt.bindLong(6, value.timeModified);
        // timeClosed is the column the closed-order purge and count compare against.
        stmt.bindLong(7, value.timeClosed);
        if (value.transactionCode == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.transactionCode);
        }
        stmt.bindLong(9, value.orderNumber);
        // A null status is stored as SQL NULL, and such a row then appears in neither the open nor
        // the closed queries, because both `status in ('PAID')` and `status not in ('PAID')`
        // evaluate to NULL, not true, for it.
        if (value.status == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.status);
        }
        if (value.orderType == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.orderType);
        }
        stmt.bindLong(12, value.orderTypeId);
        // tableNo is the column getOrderByTransactionCode matches with LIKE, so the text stored
        // here is what that lookup sees.
        if (value.tableNo == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.tableNo);
        }
        stmt.bindLong(14, value.numberOfGuests);
        // Stored as a REAL via bindDouble and read back with getDouble, so the amount keeps double
        // precision, not an exact decimal.
        stmt.bindDouble(15, value.orderAmount);
        if (value.customerFirstName == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.customerFirstName);
        }
        if (value.customerLastName == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.customerLastName);
        }
        if (value.note == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.note);
        }
        stmt.bindLong(19, value.completionStatus);
        if (value.estimatedReadyTime == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.estimatedReadyTime);
        }
        // The entity's flags value is written into the refundId column; every reader reads
        // refundId back into flags, so the pair stays consistent as long as both sides change
        // together.
        stmt.bindLong(21, value.flags);
        if (value.refundStatus == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.refundStatus);
        }
        stmt.bindDouble(23, value.refundAmount);
        // The two detail blobs are written as raw bytes; this class never inspects their contents.
        if (value.detailsBlob == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindBlob(24, value.detailsBlob);
        }
        if (value.paymentsBlob == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindBlob(25, value.paymentsBlob);
        }
        // The int fields from here on are widened to long by bindLong; the readers narrow them
        // back with getInt.
        stmt.bindLong(26, value.hasCreditCardPayments);
        // Positions 27 to 30 fill the generic columns extraNum1 to extraNum4 with paymentStatus,
        // tipAmount, orderVersion and discountCount in that order; the readers rely on exactly
        // this order.
        stmt.bindLong(27, value.paymentStatus);
        stmt.bindLong(28, value.tipAmount);
        stmt.bindLong(29, value.orderVersion);
        stmt.bindLong(30, value.discountCount);
        // Positions 31 to 34 fill extraStr1 to extraStr4 with cardNumberMask, authCode, voidReason
        // and receiptText, each NULL when the field is null.
        if (value.cardNumberMask == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.cardNumberMask);
        }
        if (value.authCode == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.authCode);
        }
        if (value.voidReason == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.voidReason);
        }
        if (value.receiptText == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.receiptText);
        }
        // Position 35 fills extraBlob1 with attachmentData, the last placeholder in the INSERT.
        if (value.attachmentData == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindBlob(35, value.attachmentData);
        }
      }
    };
    // One placeholder, bound with the order id in deleteOrderById.
    this.__preparedStmtOfDeleteOrderById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM orders where orderId = ?";
        return _query;
      }
    };
    // Strictly-less-than cutoff: with a cutoff of 1000, a non-PAID row whose timeModifiedOnClient
    // is 999 is removed and one at 1000 is kept.
    this.__preparedStmtOfDeleteOpenOrdersBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM orders WHERE status not in ('PAID') AND timeModifiedOnClient < ?";
        return _query;
      }
    };
    // Same strict cutoff as the open purge, but applied to timeClosed and only to PAID rows.
    this.__preparedStmtOfDeleteClosedOrdersBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM orders WHERE status in ('PAID') AND timeClosed < ?";
        return _query;
      }
    };
    // Leaves every PAID row in place; only rows whose status is not 'PAID' are deleted, and
    // NULL-status rows also survive because the predicate is not true for them.
    this.__preparedStmtOfDeleteAllOrders = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM orders WHERE status not in ('PAID')";
        return _query;
      }
    };
  }

  /**
   * Writes or replaces one order in its own transaction; a caller already inside a Room
   * transaction joins it, and the write is then only committed when the outer transaction commits.
   */
  @Override
  public void insertOrder(final LocalOrderEntity order) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // setTransactionSuccessful is reached only if the insert returns normally; if it throws,
      // endTransaction in the finally block rolls the write back.
      __insertionAdapterOfLocalOrderEntity.insert(order);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the number of rows the DELETE removed, so 0 means no row had this orderId.
   */
  @Override
  public int deleteOrderById(final long orderId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction starts; binding replaces
    // whatever arguments a previous caller left on it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOrderById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, orderId);
    __db.beginTransaction();
    try {
      // executeUpdateDelete reports the affected row count, which becomes the method's return
      // value once the transaction is marked successful.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released only after endTransaction, so the statement cannot be handed to another caller
      // while this transaction is still open.
      __preparedStmtOfDeleteOrderById.release(_stmt);
    }
  }

  /**
   * Removes non-PAID rows last modified on the client before the cutoff; despite the parameter
   * name, the comparison is against timeModifiedOnClient, not timeCreated.
   */
  @Override
  public void deleteOpenOrdersBefore(final long timeCreatedMillis) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOpenOrdersBefore.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timeCreatedMillis);
    __db.beginTransaction();
    try {
      // The affected row count is discarded; call countOpenOrdersBefore with the same cutoff first
      // if the number is needed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOpenOrdersBefore.release(_stmt);
    }
  }

  /**
   * Removes PAID rows closed before the cutoff; the argument is compared against timeClosed.
   */
  @Override
  public void deleteClosedOrdersBefore(final long timeCreatedMillis) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteClosedOrdersBefore.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timeCreatedMillis);
    __db.beginTransaction();
    try {
      // As with the open purge, the row count is discarded; countClosedOrdersBefore applies the
      // identical predicate.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteClosedOrdersBefore.release(_stmt);
    }
  }

  /**
   * Takes no arguments, so nothing is bound; it still runs in its own transaction and releases the
   * statement afterwards.
   */
  @Override
  public void deleteAllOrders() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllOrders.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllOrders.release(_stmt);
    }
  }

  /**
   * Returns every row whose status is not 'PAID', in whatever order SQLite yields them, since the
   * query has no ORDER BY.
   */
  @Override
  public List<LocalOrderEntity> getOpenOrderRows() {
    final String _sql = "SELECT * FROM orders WHERE status not in ('PAID')";
    // Acquired from Room's query pool with zero bind arguments; it must be released after the
    // cursor is closed, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The cursor is not copied into memory first and no cancellation signal is passed, so the
    // query cannot be cancelled from outside.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indices are looked up by column name, so a renamed or dropped column throws here instead
      // of silently reading the wrong field.
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfHostId = CursorUtil.getColumnIndexOrThrow(_cursor, "hostId");
      final int _cursorIndexOfHostName = CursorUtil.getColumnIndexOrThrow(_cursor, "hostName");
      final int _cursorIndexOfOrderCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "orderCategory");
      final int _cursorIndexOfTimeCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "timeCreated");
      final int _cursorIndexOfTimeModified = CursorUtil.getColumnIndexOrThrow(_cursor, "timeModifiedOnClient");
      final int _cursorIndexOfTimeClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "timeClosed");
      final int _cursorIndexOfTransactionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionCode");
      final int _cursorIndexOfOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNumber");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfOrderTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderTypeId");
      final int _cursorIndexOfTableNo = CursorUtil.getColumnIndexOrThrow(_cursor, "tableNo");
      final int _cursorIndexOfNumberOfGuests = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfGuests");
      final int _cursorIndexOfOrderAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "orderAmount");
      final int _cursorIndexOfCustomerFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "customerFirstName");
      final int _cursorIndexOfCustomerLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "customerLastName");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfCompletionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "completionStatus");
      final int _cursorIndexOfEstimatedReadyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "estimatedReadyTime");
      // The refundId column feeds the entity's flags field below, matching bind position 21.
      final int _cursorIndexOfRefundId = CursorUtil.getColumnIndexOrThrow(_cursor, "refundId");
      final int _cursorIndexOfRefundStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "refundStatus");
      final int _cursorIndexOfRefundAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "refundAmount");
      final int _cursorIndexOfDetailsBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "orderDetails");
      final int _cursorIndexOfPaymentsBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentDetails");
      final int _cursorIndexOfHasCreditCardPayments = CursorUtil.getColumnIndexOrThrow(_cursor, "hasCreditCardPayments");
      // The generic extra columns are read back into the named fields in the same order the insert
      // adapter wrote them.
      final int _cursorIndexOfPaymentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "extraNum1");
      final int _cursorIndexOfTipAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "extraNum2");
      final int _cursorIndexOfOrderVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "extraNum3");
      final int _cursorIndexOfDiscountCount = CursorUtil.getColumnIndexOrThrow(_cursor, "extraNum4");
      final int _cursorIndexOfCardNumberMask = CursorUtil.getColumnIndexOrThrow(_cursor, "extraStr1");
      final int _cursorIndexOfAuthCode = CursorUtil.getColumnIndexOrThrow(_cursor, "extraStr2");
      final int _cursorIndexOfVoidReason = CursorUtil.getColumnIndexOrThrow(_cursor, "extraStr3");
      final int _cursorIndexOfReceiptText = CursorUtil.getColumnIndexOrThrow(_cursor, "extraStr4");
      final int _cursorIndexOfAttachmentData = CursorUtil.getColumnIndexOrThrow(_cursor, "extraBlob1");
      // getCount is used only to presize the list; an empty result gives an empty list, never
      // null.
      final List<LocalOrderEntity> _result = new ArrayList<LocalOrderEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocalOrderEntity _item;
        _item = new LocalOrderEntity();
        // String and blob columns holding SQL NULL come back as null from getString and getBlob,
        // mirroring the bindNull calls on the write side.
        _item.orderId = _cursor.getLong(_cursorIndexOfOrderId);
        _item.hostId = _cursor.getLong(_cursorIndexOfHostId);
        _item.hostName = _cursor.getString(_cursorIndexOfHostName);
        _item.orderCategory = _cursor.getString(_cursorIndexOfOrderCategory);
        _item.timeCreated = _cursor.getLong(_cursorIndexOfTimeCreated);
        _item.timeModified = _cursor.getLong(_cursorIndexOfTimeModified);
        _item.timeClosed = _cursor.getLong(_cursorIndexOfTimeClosed);
        _item.transactionCode = _cursor.getString(_cursorIndexOfTransactionCode);
        _item.orderNumber = _cursor.getInt(_cursorIndexOfOrderNumber);
        _item.status = _cursor.getString(_cursorIndexOfStatus);
        _item.orderType = _cursor.getString(_cursorIndexOfOrderType);
        _item.orderTypeId = _cursor.getLong(_cursorIndexOfOrderTypeId);
        _item.tableNo = _cursor.getString(_cursorIndexOfTableNo);
        _item.numberOfGuests = _cursor.getLong(_cursorIndexOfNumberOfGuests);
        _item.orderAmount = _cursor.getDouble(_cursorIndexOfOrderAmount);
        _item.customerFirstName = _cursor.getString(_cursorIndexOfCustomerFirstName);
        _item.customerLastName = _cursor.getString(_cursorIndexOfCustomerLastName);
        _item.note = _cursor.getString(_cursorIndexOfNote);
        _item.completionStatus = _cursor.getInt(_cursorIndexOfCompletionStatus);
        _item.estimatedReadyTime = _cursor.getString(_cursorIndexOfEstimatedReadyTime);
        // Reads refundId into flags, the reverse of bind position 21.
        _item.flags = _cursor.getInt(_cursorIndexOfRefundId);
        _item.refundStatus = _cursor.getString(_cursorIndexOfRefundStatus);
        _item.refundAmount = _cursor.getDouble(_cursorIndexOfRefundAmount);
        _item.detailsBlob = _cursor.getBlob(_cursorIndexOfDetailsBlob);
        _item.paymentsBlob = _cursor.getBlob(_cursorIndexOfPaymentsBlob);
        _item.hasCreditCardPayments = _cursor.getInt(_cursorIndexOfHasCreditCardPayments);
        _item.paymentStatus = _cursor.getInt(_cursorIndexOfPaymentStatus);
        _item.tipAmount = _cursor.getInt(_cursorIndexOfTipAmount);
        _item.orderVersion = _cursor.getInt(_cursorIndexOfOrderVersion);
        _item.discountCount = _cursor.getInt(_cursorIndexOfDiscountCount);
        _item.cardNumberMask = _cursor.getString(_cursorIndexOfCardNumberMask);
        _item.authCode = _cursor.getString(_cursorIndexOfAuthCode);
        _item.voidReason = _cursor.getString(_cursorIndexOfVoidReason);
        _item.receiptText = _cursor.getString(_cursorIndexOfReceiptText);
        _item.attachmentData = _cursor.getBlob(_cursorIndexOfAttachmentData);
        // Each row becomes a fresh entity; no instance is reused across iterations, so callers may
        // hold on to the list elements.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released; both run even if a column lookup
      // above throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every row whose status is exactly 'PAID'; together with getOpenOrderRows this covers
   * every row except those with a NULL status.
   */
  @Override
  public List<LocalOrderEntity> getClosedOrderRows() {
    // Same selection as the closed purge and count, minus their time cutoff.
    final String _sql = "SELECT * FROM orders WHERE status in ('PAID')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfHostId = CursorUtil.getColumnIndexOrThrow(_cursor, "hostId");
      final int _cursorIndexOfHostName = CursorUtil.getColumnIndexOrThrow(_cursor, "hostName");
      final int _cursorIndexOfOrderCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "orderCategory");
      final int _cursorIndexOfTimeCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "timeCreated");
      final int _cursorIndexOfTimeModified = CursorUtil.getColumnIndexOrThrow(_cursor, "timeModifiedOnClient");
      final int _cursorIndexOfTimeClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "timeClosed");
      final int _cursorIndexOfTransactionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionCode");
      final int _cursorIndexOfOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNumber");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfOrderTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderTypeId");
      final int _cursorIndexOfTableNo = CursorUtil.getColumnIndexOrThrow(_cursor, "tableNo");
      final int _cursorIndexOfNumberOfGuests = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfGuests");
      final int _cursorIndexOfOrderAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "orderAmount");
      final int _cursorIndexOfCustomerFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "customerFirstName");
      final int _cursorIndexOfCustomerLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "customerLastName");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfCompletionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "completionStatus");
      final int _cursorIndexOfEstimatedReadyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "estimatedReadyTime");
      final int _cursorIndexOfRefundId = CursorUtil.getColumnIndexOrThrow(_cursor, "refundId");
      final int _cursorIndexOfRefundStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "refundStatus");
      final int _cursorIndexOfRefundAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "refundAmount");
      final int _cursorIndexOfDetailsBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "orderDetails");
      final int _cursorIndexOfPaymentsBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentDetails");
      final int _cursorIndexOfHasCreditCardPayments = CursorUtil.getColumnIndexOrThrow(_cursor, "hasCreditCardPayments");
      final int _cursorIndexOfPaymentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "extraNum1");
      final int _cursorIndexOfTipAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "extraNum2");
      final int _cursorIndexOfOrderVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "extraNum3");
      final int _cursorIndexOfDiscountCount = CursorUtil.getColumnIndexOrThrow(_cursor, "extraNum4");
      final int _cursorIndexOfCardNumberMask = CursorUtil.getColumnIndexOrThrow(_cursor, "extraStr1");
      final int _cursorIndexOfAuthCode = CursorUtil.getColumnIndexOrThrow(_cursor, "extraStr2");
      final int _cursorIndexOfVoidReason = CursorUtil.getColumnIndexOrThrow(_cursor, "extraStr3");
      final int _cursorIndexOfReceiptText = CursorUtil.getColumnIndexOrThrow(_cursor, "extraStr4");
      final int _cursorIndexOfAttachmentData = CursorUtil.getColumnIndexOrThrow(_cursor, "extraBlob1");
      // Presized from the cursor count; an empty result again gives an empty list.
      final List<LocalOrderEntity> _result = new ArrayList<LocalOrderEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocalOrderEntity _item;
        _item = new LocalOrderEntity();
        _item.orderId = _cursor.getLong(_cursorIndexOfOrderId);
        _item.hostId = _cursor.getLong(_cursorIndexOfHostId);
        _item.hostName = _cursor.getString(_cursorIndexOfHostName);
        _item.orderCategory = _cursor.getString(_cursorIndexOfOrderCategory);
        _item.timeCreated = _cursor.getLong(_cursorIndexOfTimeCreated);
        _item.timeModified = _cursor.getLong(_cursorIndexOfTimeModified);
        _item.timeClosed = _cursor.getLong(_cursorIndexOfTimeClosed);
        _item.transactionCode = _cursor.getString(_cursorIndexOfTransactionCode);
        _item.orderNumber = _cursor.getInt(_cursorIndexOfOrderNumber);
        _item.status = _cursor.getString(_cursorIndexOfStatus);
        _item.orderType = _cursor.getString(_cursorIndexOfOrderType);
        _item.orderTypeId = _cursor.getLong(_cursorIndexOfOrderTypeId);
        _item.tableNo = _cursor.getString(_cursorIndexOfTableNo);
        _item.numberOfGuests = _cursor.getLong(_cursorIndexOfNumberOfGuests);
        _item.orderAmount = _cursor.getDouble(_cursorIndexOfOrderAmount);
        _item.customerFirstName = _cursor.getString(_cursorIndexOfCustomerFirstName);
        _item.customerLastName = _cursor.getString(_cursorIndexOfCustomerLastName);
        _item.note = _cursor.getString(_cursorIndexOfNote);
        _item.completionStatus = _cursor.getInt(_cursorIndexOfCompletionStatus);
        _item.estimatedReadyTime = _cursor.getString(_cursorIndexOfEstimatedReadyTime);
        // Same refundId-to-flags mapping as in getOpenOrderRows; keep the three readers and the
        // adapter in step.
        _item.flags = _cursor.getInt(_cursorIndexOfRefundId);
        _item.refundStatus = _cursor.getString(_cursorIndexOfRefundStatus);
        _item.refundAmount = _cursor.getDouble(_cursorIndexOfRefundAmount);
        _item.detailsBlob = _cursor.getBlob(_cursorIndexOfDetailsBlob);
        _item.paymentsBlob = _cursor.getBlob(_cursorIndexOfPaymentsBlob);
        _item.hasCreditCardPayments = _cursor.getInt(_cursorIndexOfHasCreditCardPayments);
        _item.paymentStatus = _cursor.getInt(_cursorIndexOfPaymentStatus);
        _item.tipAmount = _cursor.getInt(_cursorIndexOfTipAmount);
        _item.orderVersion = _cursor.getInt(_cursorIndexOfOrderVersion);
        _item.discountCount = _cursor.getInt(_cursorIndexOfDiscountCount);
        _item.cardNumberMask = _cursor.getString(_cursorIndexOfCardNumberMask);
        _item.authCode = _cursor.getString(_cursorIndexOfAuthCode);
        _item.voidReason = _cursor.getString(_cursorIndexOfVoidReason);
        _item.receiptText = _cursor.getString(_cursorIndexOfReceiptText);
        _item.attachmentData = _cursor.getBlob(_cursorIndexOfAttachmentData);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Same cleanup order as getOpenOrderRows: cursor first, then the pooled query.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the single row with this orderId, or null when none exists.
   */
  @Override
  public LocalOrderEntity getOrderById(final long orderId) {
    // LIMIT 1 caps the cursor at one row even if several rows shared the id.
    final String _sql = "SELECT * FROM orders WHERE orderId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, orderId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfHostId = CursorUtil.getColumnIndexOrThrow(_cursor, "hostId");
      final int _cursorIndexOfHostName = CursorUtil.getColumnIndexOrThrow(_cursor, "hostName");
      final int _cursorIndexOfOrderCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "orderCategory");
      final int _cursorIndexOfTimeCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "timeCreated");
      final int _cursorIndexOfTimeModified = CursorUtil.getColumnIndexOrThrow(_cursor, "timeModifiedOnClient");
      final int _cursorIndexOfTimeClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "timeClosed");
      final int _cursorIndexOfTransactionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionCode");
      final int _cursorIndexOfOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNumber");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfOrderTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderTypeId");
      final int _cursorIndexOfTableNo = CursorUtil.getColumnIndexOrThrow(_cursor, "tableNo");
      final int _cursorIndexOfNumberOfGuests = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfGuests");
      final int _cursorIndexOfOrderAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "orderAmount");
      final int _cursorIndexOfCustomerFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "customerFirstName");
      final int _cursorIndexOfCustomerLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "customerLastName");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfCompletionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "completionStatus");
      final int _cursorIndexOfEstimatedReadyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "estimatedReadyTime");
      final int _cursorIndexOfRefundId = CursorUtil.getColumnIndexOrThrow(_cursor, "refundId");
      final int _cursorIndexOfRefundStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "refundStatus");
      final int _cursorIndexOfRefundAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "refundAmount");
      final int _cursorIndexOfDetailsBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "orderDetails");
      final int _cursorIndexOfPaymentsBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentDetails");
      final int _cursorIndexOfHasCreditCardPayments = CursorUtil.getColumnIndexOrThrow(_cursor, "hasCreditCardPayments");
      final int _cursorIndexOfPaymentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "extraNum1");
      final int _cursorIndexOfTipAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "extraNum2");
      final int _cursorIndexOfOrderVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "extraNum3");
      final int _cursorIndexOfDiscountCount = CursorUtil.getColumnIndexOrThrow(_cursor, "extraNum4");
      final int _cursorIndexOfCardNumberMask = CursorUtil.getColumnIndexOrThrow(_cursor, "extraStr1");
      final int _cursorIndexOfAuthCode = CursorUtil.getColumnIndexOrThrow(_cursor, "extraStr2");
      final int _cursorIndexOfVoidReason = CursorUtil.getColumnIndexOrThrow(_cursor, "extraStr3");
      final int _cursorIndexOfReceiptText = CursorUtil.getColumnIndexOrThrow(_cursor, "extraStr4");
      final int _cursorIndexOfAttachmentData = CursorUtil.getColumnIndexOrThrow(_cursor, "extraBlob1");
      final LocalOrderEntity _result;
      // moveToFirst is false on an empty cursor, which is how the null result below is chosen.
      if (_cursor.moveToFirst()) {
        _result = new LocalOrderEntity();
        _result.orderId = _cursor.getLong(_cursorIndexOfOrderId);
        _result.hostId = _cursor.getLong(_cursorIndexOfHostId);
        _result.hostName = _cursor.getString(_cursorIndexOfHostName);
        _result.orderCategory = _cursor.getString(_cursorIndexOfOrderCategory);
        _result.timeCreated = _cursor.getLong(_cursorIndexOfTimeCreated);
        _result.timeModified = _cursor.getLong(_cursorIndexOfTimeModified);
        _result.timeClosed = _cursor.getLong(_cursorIndexOfTimeClosed);
        _result.transactionCode = _cursor.getString(_cursorIndexOfTransactionCode);
        _result.orderNumber = _cursor.getInt(_cursorIndexOfOrderNumber);
        _result.status = _cursor.getString(_cursorIndexOfStatus);
        _result.orderType = _cursor.getString(_cursorIndexOfOrderType);
        _result.orderTypeId = _cursor.getLong(_cursorIndexOfOrderTypeId);
        _result.tableNo = _cursor.getString(_cursorIndexOfTableNo);
        _result.numberOfGuests = _cursor.getLong(_cursorIndexOfNumberOfGuests);
        _result.orderAmount = _cursor.getDouble(_cursorIndexOfOrderAmount);
        _result.customerFirstName = _cursor.getString(_cursorIndexOfCustomerFirstName);
        _result.customerLastName = _cursor.getString(_cursorIndexOfCustomerLastName);
        _result.note = _cursor.getString(_cursorIndexOfNote);
        _result.completionStatus = _cursor.getInt(_cursorIndexOfCompletionStatus);
        _result.estimatedReadyTime = _cursor.getString(_cursorIndexOfEstimatedReadyTime);
        // Same refundId-to-flags mapping as the list readers.
        _result.flags = _cursor.getInt(_cursorIndexOfRefundId);
        _result.refundStatus = _cursor.getString(_cursorIndexOfRefundStatus);
        _result.refundAmount = _cursor.getDouble(_cursorIndexOfRefundAmount);
        _result.detailsBlob = _cursor.getBlob(_cursorIndexOfDetailsBlob);
        _result.paymentsBlob = _cursor.getBlob(_cursorIndexOfPaymentsBlob);
        _result.hasCreditCardPayments = _cursor.getInt(_cursorIndexOfHasCreditCardPayments);
        _result.paymentStatus = _cursor.getInt(_cursorIndexOfPaymentStatus);
        _result.tipAmount = _cursor.getInt(_cursorIndexOfTipAmount);
        _result.orderVersion = _cursor.getInt(_cursorIndexOfOrderVersion);
        _result.discountCount = _cursor.getInt(_cursorIndexOfDiscountCount);
        _result.cardNumberMask = _cursor.getString(_cursorIndexOfCardNumberMask);
        _result.authCode = _cursor.getString(_cursorIndexOfAuthCode);
        _result.voidReason = _cursor.getString(_cursorIndexOfVoidReason);
        _result.receiptText = _cursor.getString(_cursorIndexOfReceiptText);
        _result.attachmentData = _cursor.getBlob(_cursorIndexOfAttachmentData);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts the rows deleteOpenOrdersBefore would remove for the same cutoff, given no write in
   * between: with rows modified at 500, 999 and 1000 and a cutoff of 1000, it returns 2.
   */
  @Override
  public int countOpenOrdersBefore(final long timeCreatedMillis) {
    // count(*) is aliased as count, but the value is read by position 0 below, so the alias is not
    // relied on.
    final String _sql = "SELECT count(*) AS count FROM orders WHERE status not in ('PAID') AND timeModifiedOnClient < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timeCreatedMillis);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        // count(*) with no GROUP BY always yields exactly one row, so this branch is the normal
        // path.
        _result = _cursor.getInt(0);
      } else {
        // Fallback kept for an empty cursor; with this query it would only be reached if no row
        // came back at all.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts the rows deleteClosedOrdersBefore would remove for the same cutoff, comparing against
   * timeClosed among PAID rows.
   */
  @Override
  public int countClosedOrdersBefore(final long timeCreatedMillis) {
    final String _sql = "SELECT count(*) AS count FROM orders WHERE status in ('PAID') AND timeClosed < ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timeCreatedMillis);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        // Same single-row count result as countOpenOrdersBefore, read by position.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one non-PAID row whose tableNo matches the argument under SQL LIKE; the
   * transactionCode column is not part of the predicate. With several matches, the row returned is
   * whichever SQLite yields first, since there is no ORDER BY.
   */
  @Override
  public LocalOrderEntity getOrderByTransactionCode(final String transactionCode) {
    // LIKE treats % and _ in the argument as wildcards, and SQLite compares ASCII letters
    // case-insensitively by default, so an argument without wildcards matches the whole tableNo
    // ignoring case.
    final String _sql = "SELECT * FROM orders WHERE status not in ('PAID') and tableNo LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds SQL NULL, and `tableNo LIKE NULL` is never true, so the method then
    // returns null.
    if (transactionCode == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, transactionCode);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderId");
      final int _cursorIndexOfHostId = CursorUtil.getColumnIndexOrThrow(_cursor, "hostId");
      final int _cursorIndexOfHostName = CursorUtil.getColumnIndexOrThrow(_cursor, "hostName");
      final int _cursorIndexOfOrderCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "orderCategory");
      final int _cursorIndexOfTimeCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "timeCreated");
      final int _cursorIndexOfTimeModified = CursorUtil.getColumnIndexOrThrow(_cursor, "timeModifiedOnClient");
      final int _cursorIndexOfTimeClosed = CursorUtil.getColumnIndexOrThrow(_cursor, "timeClosed");
      final int _cursorIndexOfTransactionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionCode");
      final int _cursorIndexOfOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNumber");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfOrderType = CursorUtil.getColumnIndexOrThrow(_cursor, "orderType");
      final int _cursorIndexOfOrderTypeId = CursorUtil.getColumnIndexOrThrow(_cursor, "orderTypeId");
      final int _cursorIndexOfTableNo = CursorUtil.getColumnIndexOrThrow(_cursor, "tableNo");
      final int _cursorIndexOfNumberOfGuests = CursorUtil.getColumnIndexOrThrow(_cursor, "numberOfGuests");
      final int _cursorIndexOfOrderAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "orderAmount");
      final int _cursorIndexOfCustomerFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "customerFirstName");
      final int _cursorIndexOfCustomerLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "customerLastName");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfCompletionStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "completionStatus");
      final int _cursorIndexOfEstimatedReadyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "estimatedReadyTime");
      final int _cursorIndexOfRefundId = CursorUtil.getColumnIndexOrThrow(_cursor, "refundId");
      final int _cursorIndexOfRefundStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "refundStatus");
      final int _cursorIndexOfRefundAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "refundAmount");
      final int _cursorIndexOfDetailsBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "orderDetails");
      final int _cursorIndexOfPaymentsBlob = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentDetails");
      final int _cursorIndexOfHasCreditCardPayments = CursorUtil.getColumnIndexOrThrow(_cursor, "hasCreditCardPayments");
      final int _cursorIndexOfPaymentStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "extraNum1");
      final int _cursorIndexOfTipAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "extraNum2");
      final int _cursorIndexOfOrderVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "extraNum3");
      final int _cursorIndexOfDiscountCount = CursorUtil.getColumnIndexOrThrow(_cursor, "extraNum4");
      final int _cursorIndexOfCardNumberMask = CursorUtil.getColumnIndexOrThrow(_cursor, "extraStr1");
      final int _cursorIndexOfAuthCode = CursorUtil.getColumnIndexOrThrow(_cursor, "extraStr2");
      final int _cursorIndexOfVoidReason = CursorUtil.getColumnIndexOrThrow(_cursor, "extraStr3");
      final int _cursorIndexOfReceiptText = CursorUtil.getColumnIndexOrThrow(_cursor, "extraStr4");
      final int _cursorIndexOfAttachmentData = CursorUtil.getColumnIndexOrThrow(_cursor, "extraBlob1");
      final LocalOrderEntity _result;
      // Only the first matching row is mapped; any further matches are ignored.
      if (_cursor.moveToFirst()) {
        _result = new LocalOrderEntity();
        _result.orderId = _cursor.getLong(_cursorIndexOfOrderId);
        _result.hostId = _cursor.getLong(_cursorIndexOfHostId);
        _result.hostName = _cursor.getString(_cursorIndexOfHostName);
        _result.orderCategory = _cursor.getString(_cursorIndexOfOrderCategory);
        _result.timeCreated = _cursor.getLong(_cursorIndexOfTimeCreated);
        _result.timeModified = _cursor.getLong(_cursorIndexOfTimeModified);
        _result.timeClosed = _cursor.getLong(_cursorIndexOfTimeClosed);
        _result.transactionCode = _cursor.getString(_cursorIndexOfTransactionCode);
        _result.orderNumber = _cursor.getInt(_cursorIndexOfOrderNumber);
        _result.status = _cursor.getString(_cursorIndexOfStatus);
        _result.orderType = _cursor.getString(_cursorIndexOfOrderType);
        _result.orderTypeId = _cursor.getLong(_cursorIndexOfOrderTypeId);
        _result.tableNo = _cursor.getString(_cursorIndexOfTableNo);
        _result.numberOfGuests = _cursor.getLong(_cursorIndexOfNumberOfGuests);
        _result.orderAmount = _cursor.getDouble(_cursorIndexOfOrderAmount);
        _result.customerFirstName = _cursor.getString(_cursorIndexOfCustomerFirstName);
        _result.customerLastName = _cursor.getString(_cursorIndexOfCustomerLastName);
        _result.note = _cursor.getString(_cursorIndexOfNote);
        _result.completionStatus = _cursor.getInt(_cursorIndexOfCompletionStatus);
        _result.estimatedReadyTime = _cursor.getString(_cursorIndexOfEstimatedReadyTime);
        // Same refundId-to-flags mapping as the other readers.
        _result.flags = _cursor.getInt(_cursorIndexOfRefundId);
        _result.refundStatus = _cursor.getString(_cursorIndexOfRefundStatus);
        _result.refundAmount = _cursor.getDouble(_cursorIndexOfRefundAmount);
        _result.detailsBlob = _cursor.getBlob(_cursorIndexOfDetailsBlob);
        _result.paymentsBlob = _cursor.getBlob(_cursorIndexOfPaymentsBlob);
        _result.hasCreditCardPayments = _cursor.getInt(_cursorIndexOfHasCreditCardPayments);
        _result.paymentStatus = _cursor.getInt(_cursorIndexOfPaymentStatus);
        _result.tipAmount = _cursor.getInt(_cursorIndexOfTipAmount);
        _result.orderVersion = _cursor.getInt(_cursorIndexOfOrderVersion);
        _result.discountCount = _cursor.getInt(_cursorIndexOfDiscountCount);
        _result.cardNumberMask = _cursor.getString(_cursorIndexOfCardNumberMask);
        _result.authCode = _cursor.getString(_cursorIndexOfAuthCode);
        _result.voidReason = _cursor.getString(_cursorIndexOfVoidReason);
        _result.receiptText = _cursor.getString(_cursorIndexOfReceiptText);
        _result.attachmentData = _cursor.getBlob(_cursorIndexOfAttachmentData);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cleanup runs whether or not a row was found: cursor closed, then the query returned to
      // Room's pool.
      _cursor.close();
      _statement.release();
    }
  }
}
