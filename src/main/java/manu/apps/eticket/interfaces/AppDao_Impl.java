/*
 * Stores and reads Payment and RoomMapList rows in a Room database on behalf of the AppDao
 * interface. The constructor builds one insert adapter and one update adapter per entity, plus one
 * shared statement, all bound to the same database. Each write method runs its adapter or
 * statement inside its own transaction, so a throw during binding or execution rolls the change
 * back. Each read binds its arguments, runs the query through DBUtil, copies every cursor row into
 * a new entity through its setters, and then closes the cursor and releases the query in a finally
 * block. The boolean flag is stored as the integer 0 or 1 and every other column as a nullable
 * string, so the column order in each SQL text must match the bind indexes used with it.
 */
package manu.apps.eticket.interfaces;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import manu.apps.eticket.classes.Payment;
import manu.apps.eticket.classes.RoomMapList;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDao_Impl implements AppDao {
  // Database that every adapter, shared statement and query below runs against. It also supplies
  // the transactions used by the write methods and the invalidation tracker behind the LiveData
  // query.
  private final RoomDatabase db;

  // Binds a Payment into an INSERT OR REPLACE statement; only insertPayment uses it.
  private final EntityInsertionAdapter<Payment> __insertionAdapterOfPayment;

  // Binds a RoomMapList into an INSERT OR REPLACE statement; only insertRoomMapList uses it.
  private final EntityInsertionAdapter<RoomMapList> __insertionAdapterOfRoomMapList;

  // Binds a Payment into an UPDATE that finds the row by ticketId; only updatePayment uses it.
  private final EntityDeletionOrUpdateAdapter<Payment> __updateAdapterOfPayment;

  // Binds a RoomMapList into an UPDATE that finds the row by id; only updateRoomMap uses it.
  private final EntityDeletionOrUpdateAdapter<RoomMapList> __updateAdapterOfRoomMapList;

  // Holds the statement that flags every payment as synced, reused across calls. Each acquire must
  // be matched by a release so the statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfUpdatePaymentsToSyncedWithServer;

  // Connects each adapter and the shared statement to the single database passed in. The SQL each
  // one runs comes from its createQuery, and the values come from its bind.
  public AppDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfPayment = new EntityInsertionAdapter<Payment>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that when the new row collides with an existing row on a unique or
        // primary-key constraint, SQLite deletes the old row and inserts this one. Inserting a
        // Payment whose key is already stored therefore overwrites all fifteen columns instead of
        // failing. The fifteen placeholders are filled by bind in the listed column order.
        return "INSERT OR REPLACE INTO `Payment` (`ticketId`,`employeeNo`,`fleetNo`,`tripId`,`mpesaPhoneNo`,`mpesaTransactionCode`,`imeiNo`,`paymentOption`,`stageFromId`,`stageToId`,`ticketAmount`,`noOfPax`,`addedOn`,`serialNo`,`syncedWithServer`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Payment value) {
        // Each string getter is tested for null first, because Android's bindString rejects a null
        // value with IllegalArgumentException. bindNull stores SQL NULL instead. Every string
        // column below follows the same pattern.
        if (value.getTicketId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTicketId());
        }
        if (value.getEmployeeNo() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEmployeeNo());
        }
        if (value.getFleetNo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFleetNo());
        }
        if (value.getTripId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTripId());
        }
        if (value.getMpesaPhoneNo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMpesaPhoneNo());
        }
        if (value.getMpesaTransactionCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMpesaTransactionCode());
        }
        if (value.getImeiNo() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImeiNo());
        }
        if (value.getPaymentOption() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPaymentOption());
        }
        if (value.getStageFromId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getStageFromId());
        }
        if (value.getStageToId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getStageToId());
        }
        if (value.getTicketAmount() == null) {
          stmt.bindNull(11);
        } else {
          // The amount and the passenger count are bound as text like every other column here, so
          // their values reach the database exactly as the entity's strings hold them.
          stmt.bindString(11, value.getTicketAmount());
        }
        if (value.getNoOfPax() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getNoOfPax());
        }
        if (value.getAddedOn() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAddedOn());
        }
        if (value.getSerialNo() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSerialNo());
        }
        // The boolean is stored as an integer: true becomes 1 and false becomes 0. Every reader in
        // this class turns any nonzero value back into true.
        final int _tmp = value.isSyncedWithServer() ? 1 : 0;
        stmt.bindLong(15, _tmp);
      }
    };
    this.__insertionAdapterOfRoomMapList = new EntityInsertionAdapter<RoomMapList>(__db) {
      @Override
      public String createQuery() {
        // The same replace-on-conflict rule applies here. A second insert that collides with an
        // existing RoomMapList row overwrites its mapList and its flag.
        return "INSERT OR REPLACE INTO `RoomMapList` (`id`,`mapList`,`syncedWithServer`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomMapList value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getMapList() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMapList());
        }
        final int _tmp = value.isSyncedWithServer() ? 1 : 0;
        // As with Payment, the flag is stored as 1 for true and 0 for false.
        stmt.bindLong(3, _tmp);
      }
    };
    this.__updateAdapterOfPayment = new EntityDeletionOrUpdateAdapter<Payment>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation stop this statement with an exception, which
        // leaves updatePayment's transaction unmarked so it rolls back. The row is found by its
        // ticketId. Because the same ticketId is also written back through the first placeholder,
        // the key of the matched row does not change.
        return "UPDATE OR ABORT `Payment` SET `ticketId` = ?,`employeeNo` = ?,`fleetNo` = ?,`tripId` = ?,`mpesaPhoneNo` = ?,`mpesaTransactionCode` = ?,`imeiNo` = ?,`paymentOption` = ?,`stageFromId` = ?,`stageToId` = ?,`ticketAmount` = ?,`noOfPax` = ?,`addedOn` = ?,`serialNo` = ?,`syncedWithServer` = ? WHERE `ticketId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Payment value) {
        if (value.getTicketId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTicketId());
        }
        if (value.getEmployeeNo() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEmployeeNo());
        }
        if (value.getFleetNo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFleetNo());
        }
        if (value.getTripId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTripId());
        }
        if (value.getMpesaPhoneNo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMpesaPhoneNo());
        }
        if (value.getMpesaTransactionCode() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMpesaTransactionCode());
        }
        if (value.getImeiNo() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImeiNo());
        }
        if (value.getPaymentOption() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getPaymentOption());
        }
        if (value.getStageFromId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getStageFromId());
        }
        if (value.getStageToId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getStageToId());
        }
        if (value.getTicketAmount() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTicketAmount());
        }
        if (value.getNoOfPax() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getNoOfPax());
        }
        if (value.getAddedOn() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getAddedOn());
        }
        if (value.getSerialNo() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSerialNo());
        }
        final int _tmp = value.isSyncedWithServer() ? 1 : 0;
        stmt.bindLong(15, _tmp);
        // The WHERE value is ticketId again. A null ticketId binds NULL here, and since `ticketId
        // = NULL` is never true in SQL, no row is updated and no error is raised.
        if (value.getTicketId() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getTicketId());
        }
      }
    };
    this.__updateAdapterOfRoomMapList = new EntityDeletionOrUpdateAdapter<RoomMapList>(__db) {
      @Override
      public String createQuery() {
        // Same shape as the Payment update: the row is found by id, and id is also rewritten with
        // its own value.
        return "UPDATE OR ABORT `RoomMapList` SET `id` = ?,`mapList` = ?,`syncedWithServer` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RoomMapList value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getMapList() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getMapList());
        }
        final int _tmp = value.isSyncedWithServer() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        // As with Payment, a null id binds NULL in the WHERE clause, which matches no row, so the
        // call changes nothing.
        if (value.getId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getId());
        }
      }
    };
    this.__preparedStmtOfUpdatePaymentsToSyncedWithServer = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every Payment row gets its flag set to 1. That includes
        // rows inserted after a caller last read the unsynced list.
        final String _query = "UPDATE Payment SET syncedWithServer = 1";
        return _query;
      }
    };
  }

  // Writes one Payment in its own transaction, replacing any stored row that collides with it.
  @Override
  public void insertPayment(final Payment payment) {
    // Room's guard that throws if this blocking call is made from inside a suspending transaction.
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __insertionAdapterOfPayment.insert(payment);
      // Reached only if the insert did not throw. Without this mark, endTransaction would roll the
      // insert back.
      db.setTransactionSuccessful();
    } finally {
      // Runs on every path, so the transaction is never left open. It commits if the transaction
      // was marked successful and rolls back otherwise. If a caller already holds a transaction,
      // this one is nested inside it, and the outer transaction decides the final commit.
      db.endTransaction();
    }
  }

  // Writes one RoomMapList with the same transaction pattern as insertPayment, replacing any
  // stored row that collides with it.
  @Override
  public void insertRoomMapList(final RoomMapList roomMapList) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __insertionAdapterOfRoomMapList.insert(roomMapList);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  // Overwrites the stored Payment that has the same ticketId. handle returns the number of rows
  // changed, but that count is not passed back, so a caller cannot tell whether any row matched.
  @Override
  public void updatePayment(final Payment payment) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __updateAdapterOfPayment.handle(payment);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  // Overwrites the stored RoomMapList that has the same id, with the same transaction pattern. The
  // count of rows changed is not passed back.
  @Override
  public void updateRoomMap(final RoomMapList roomMapList) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      __updateAdapterOfRoomMapList.handle(roomMapList);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  // Flags every payment as synced in one statement inside its own transaction.
  @Override
  public void updatePaymentsToSyncedWithServer() {
    db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction starts. It is released in the
    // finally block after the transaction ends, so it is returned even if the execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePaymentsToSyncedWithServer.acquire();
    db.beginTransaction();
    try {
      // executeUpdateDelete returns how many rows were changed, but that count is not used here.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      __preparedStmtOfUpdatePaymentsToSyncedWithServer.release(_stmt);
    }
  }

  // Returns an observable list of unsynced payments, highest numeric ticketId first, that
  // refreshes whenever the Payment table changes.
  @Override
  public LiveData<List<Payment>> getAllNonSyncedPaymentsDesc() {
    // `ticketId + 0` forces a numeric comparison, because SQLite converts the text to a number for
    // the addition. In descending order "10" therefore comes before "9", while plain text ordering
    // would put "9" first. Text without a leading number converts to 0, so it sorts after every
    // positive ticket id.
    final String _sql = "SELECT * FROM Payment WHERE syncedWithServer = 0 ORDER BY (ticketId + 0) DESC";
    // The 0 means the query has no bound arguments. This query object lives as long as the
    // LiveData, because the callable below runs it again on every refresh.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Room calls the callable on its background executor while the LiveData has active observers,
    // and calls it again whenever a write through this database invalidates the Payment table. The
    // false means the query is not wrapped in a transaction.
    return db.getInvalidationTracker().createLiveData(new String[]{"Payment"}, false, new Callable<List<Payment>>() {
      @Override
      public List<Payment> call() throws Exception {
        // The false keeps the live cursor instead of copying it into memory first, and the null
        // means no cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          // Column positions are looked up by name on each run, because SELECT * does not fix
          // them. A missing column throws IllegalArgumentException instead of reading the wrong
          // field.
          final int _cursorIndexOfTicketId = CursorUtil.getColumnIndexOrThrow(_cursor, "ticketId");
          final int _cursorIndexOfEmployeeNo = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeNo");
          final int _cursorIndexOfFleetNo = CursorUtil.getColumnIndexOrThrow(_cursor, "fleetNo");
          final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
          final int _cursorIndexOfMpesaPhoneNo = CursorUtil.getColumnIndexOrThrow(_cursor, "mpesaPhoneNo");
          final int _cursorIndexOfMpesaTransactionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "mpesaTransactionCode");
          final int _cursorIndexOfImeiNo = CursorUtil.getColumnIndexOrThrow(_cursor, "imeiNo");
          final int _cursorIndexOfPaymentOption = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentOption");
          final int _cursorIndexOfStageFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "stageFromId");
          final int _cursorIndexOfStageToId = CursorUtil.getColumnIndexOrThrow(_cursor, "stageToId");
          final int _cursorIndexOfTicketAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "ticketAmount");
          final int _cursorIndexOfNoOfPax = CursorUtil.getColumnIndexOrThrow(_cursor, "noOfPax");
          final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
          final int _cursorIndexOfSerialNo = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNo");
          final int _cursorIndexOfSyncedWithServer = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedWithServer");
          // The list is sized from the row count. With no unsynced rows the result is an empty
          // list, never null.
          final List<Payment> _result = new ArrayList<Payment>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Payment _item;
            _item = new Payment();
            final String _tmpTicketId;
            // A NULL column stays null on the entity instead of becoming an empty string. The same
            // check is repeated for each string column.
            if (_cursor.isNull(_cursorIndexOfTicketId)) {
              _tmpTicketId = null;
            } else {
              _tmpTicketId = _cursor.getString(_cursorIndexOfTicketId);
            }
            _item.setTicketId(_tmpTicketId);
            final String _tmpEmployeeNo;
            if (_cursor.isNull(_cursorIndexOfEmployeeNo)) {
              _tmpEmployeeNo = null;
            } else {
              _tmpEmployeeNo = _cursor.getString(_cursorIndexOfEmployeeNo);
            }
            _item.setEmployeeNo(_tmpEmployeeNo);
            final String _tmpFleetNo;
            if (_cursor.isNull(_cursorIndexOfFleetNo)) {
              _tmpFleetNo = null;
            } else {
              _tmpFleetNo = _cursor.getString(_cursorIndexOfFleetNo);
            }
            _item.setFleetNo(_tmpFleetNo);
            final String _tmpTripId;
            if (_cursor.isNull(_cursorIndexOfTripId)) {
              _tmpTripId = null;
            } else {
              _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
            }
            _item.setTripId(_tmpTripId);
            final String _tmpMpesaPhoneNo;
            if (_cursor.isNull(_cursorIndexOfMpesaPhoneNo)) {
              _tmpMpesaPhoneNo = null;
            } else {
              _tmpMpesaPhoneNo = _cursor.getString(_cursorIndexOfMpesaPhoneNo);
            }
            _item.setMpesaPhoneNo(_tmpMpesaPhoneNo);
            final String _tmpMpesaTransactionCode;
            if (_cursor.isNull(_cursorIndexOfMpesaTransactionCode)) {
              _tmpMpesaTransactionCode = null;
            } else {
              _tmpMpesaTransactionCode = _cursor.getString(_cursorIndexOfMpesaTransactionCode);
            }
            _item.setMpesaTransactionCode(_tmpMpesaTransactionCode);
            final String _tmpImeiNo;
            if (_cursor.isNull(_cursorIndexOfImeiNo)) {
              _tmpImeiNo = null;
            } else {
              _tmpImeiNo = _cursor.getString(_cursorIndexOfImeiNo);
            }
            _item.setImeiNo(_tmpImeiNo);
            final String _tmpPaymentOption;
            if (_cursor.isNull(_cursorIndexOfPaymentOption)) {
              _tmpPaymentOption = null;
            } else {
              _tmpPaymentOption = _cursor.getString(_cursorIndexOfPaymentOption);
            }
            _item.setPaymentOption(_tmpPaymentOption);
            final String _tmpStageFromId;
            if (_cursor.isNull(_cursorIndexOfStageFromId)) {
              _tmpStageFromId = null;
            } else {
              _tmpStageFromId = _cursor.getString(_cursorIndexOfStageFromId);
            }
            _item.setStageFromId(_tmpStageFromId);
            final String _tmpStageToId;
            if (_cursor.isNull(_cursorIndexOfStageToId)) {
              _tmpStageToId = null;
            } else {
              _tmpStageToId = _cursor.getString(_cursorIndexOfStageToId);
            }
            _item.setStageToId(_tmpStageToId);
            final String _tmpTicketAmount;
            if (_cursor.isNull(_cursorIndexOfTicketAmount)) {
              _tmpTicketAmount = null;
            } else {
              _tmpTicketAmount = _cursor.getString(_cursorIndexOfTicketAmount);
            }
            _item.setTicketAmount(_tmpTicketAmount);
            final String _tmpNoOfPax;
            if (_cursor.isNull(_cursorIndexOfNoOfPax)) {
              _tmpNoOfPax = null;
            } else {
              _tmpNoOfPax = _cursor.getString(_cursorIndexOfNoOfPax);
            }
            _item.setNoOfPax(_tmpNoOfPax);
            final String _tmpAddedOn;
            if (_cursor.isNull(_cursorIndexOfAddedOn)) {
              _tmpAddedOn = null;
            } else {
              _tmpAddedOn = _cursor.getString(_cursorIndexOfAddedOn);
            }
            _item.setAddedOn(_tmpAddedOn);
            final String _tmpSerialNo;
            if (_cursor.isNull(_cursorIndexOfSerialNo)) {
              _tmpSerialNo = null;
            } else {
              _tmpSerialNo = _cursor.getString(_cursorIndexOfSerialNo);
            }
            _item.setSerialNo(_tmpSerialNo);
            final boolean _tmpSyncedWithServer;
            final int _tmp;
            // The flag is read as an int: 0 gives false and any other value gives true.
            _tmp = _cursor.getInt(_cursorIndexOfSyncedWithServer);
            _tmpSyncedWithServer = _tmp != 0;
            _item.setSyncedWithServer(_tmpSyncedWithServer);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after each run, even if mapping throws. The query is not released
          // here, because the next invalidation runs it again.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Reads every unsynced payment once, blocking the calling thread. With no ORDER BY, the row
  // order is whatever SQLite returns.
  @Override
  public List<Payment> getAllNonSyncedPaymentsList() {
    final String _sql = "SELECT * FROM Payment WHERE syncedWithServer = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    // Runs on the calling thread and returns only after the query has executed.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column positions are found by name, the same way as in the LiveData query. A renamed or
      // dropped column throws here.
      final int _cursorIndexOfTicketId = CursorUtil.getColumnIndexOrThrow(_cursor, "ticketId");
      final int _cursorIndexOfEmployeeNo = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeNo");
      final int _cursorIndexOfFleetNo = CursorUtil.getColumnIndexOrThrow(_cursor, "fleetNo");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
      final int _cursorIndexOfMpesaPhoneNo = CursorUtil.getColumnIndexOrThrow(_cursor, "mpesaPhoneNo");
      final int _cursorIndexOfMpesaTransactionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "mpesaTransactionCode");
      final int _cursorIndexOfImeiNo = CursorUtil.getColumnIndexOrThrow(_cursor, "imeiNo");
      final int _cursorIndexOfPaymentOption = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentOption");
      final int _cursorIndexOfStageFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "stageFromId");
      final int _cursorIndexOfStageToId = CursorUtil.getColumnIndexOrThrow(_cursor, "stageToId");
      final int _cursorIndexOfTicketAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "ticketAmount");
      final int _cursorIndexOfNoOfPax = CursorUtil.getColumnIndexOrThrow(_cursor, "noOfPax");
      final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
      final int _cursorIndexOfSerialNo = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNo");
      final int _cursorIndexOfSyncedWithServer = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedWithServer");
      // If every payment is synced, the loop never runs and an empty list is returned.
      final List<Payment> _result = new ArrayList<Payment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Payment _item;
        _item = new Payment();
        final String _tmpTicketId;
        // A NULL column becomes a null field, exactly as in the other Payment readers.
        if (_cursor.isNull(_cursorIndexOfTicketId)) {
          _tmpTicketId = null;
        } else {
          _tmpTicketId = _cursor.getString(_cursorIndexOfTicketId);
        }
        _item.setTicketId(_tmpTicketId);
        final String _tmpEmployeeNo;
        if (_cursor.isNull(_cursorIndexOfEmployeeNo)) {
          _tmpEmployeeNo = null;
        } else {
          _tmpEmployeeNo = _cursor.getString(_cursorIndexOfEmployeeNo);
        }
        _item.setEmployeeNo(_tmpEmployeeNo);
        final String _tmpFleetNo;
        if (_cursor.isNull(_cursorIndexOfFleetNo)) {
          _tmpFleetNo = null;
        } else {
          _tmpFleetNo = _cursor.getString(_cursorIndexOfFleetNo);
        }
        _item.setFleetNo(_tmpFleetNo);
        final String _tmpTripId;
        if (_cursor.isNull(_cursorIndexOfTripId)) {
          _tmpTripId = null;
        } else {
          _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
        }
        _item.setTripId(_tmpTripId);
        final String _tmpMpesaPhoneNo;
        if (_cursor.isNull(_cursorIndexOfMpesaPhoneNo)) {
          _tmpMpesaPhoneNo = null;
        } else {
          _tmpMpesaPhoneNo = _cursor.getString(_cursorIndexOfMpesaPhoneNo);
        }
        _item.setMpesaPhoneNo(_tmpMpesaPhoneNo);
        final String _tmpMpesaTransactionCode;
        if (_cursor.isNull(_cursorIndexOfMpesaTransactionCode)) {
          _tmpMpesaTransactionCode = null;
        } else {
          _tmpMpesaTransactionCode = _cursor.getString(_cursorIndexOfMpesaTransactionCode);
        }
        _item.setMpesaTransactionCode(_tmpMpesaTransactionCode);
        final String _tmpImeiNo;
        if (_cursor.isNull(_cursorIndexOfImeiNo)) {
          _tmpImeiNo = null;
        } else {
          _tmpImeiNo = _cursor.getString(_cursorIndexOfImeiNo);
        }
        _item.setImeiNo(_tmpImeiNo);
        final String _tmpPaymentOption;
        if (_cursor.isNull(_cursorIndexOfPaymentOption)) {
          _tmpPaymentOption = null;
        } else {
          _tmpPaymentOption = _cursor.getString(_cursorIndexOfPaymentOption);
        }
        _item.setPaymentOption(_tmpPaymentOption);
        final String _tmpStageFromId;
        if (_cursor.isNull(_cursorIndexOfStageFromId)) {
          _tmpStageFromId = null;
        } else {
          _tmpStageFromId = _cursor.getString(_cursorIndexOfStageFromId);
        }
        _item.setStageFromId(_tmpStageFromId);
        final String _tmpStageToId;
        if (_cursor.isNull(_cursorIndexOfStageToId)) {
          _tmpStageToId = null;
        } else {
          _tmpStageToId = _cursor.getString(_cursorIndexOfStageToId);
        }
        _item.setStageToId(_tmpStageToId);
        final String _tmpTicketAmount;
        if (_cursor.isNull(_cursorIndexOfTicketAmount)) {
          _tmpTicketAmount = null;
        } else {
          _tmpTicketAmount = _cursor.getString(_cursorIndexOfTicketAmount);
        }
        _item.setTicketAmount(_tmpTicketAmount);
        final String _tmpNoOfPax;
        if (_cursor.isNull(_cursorIndexOfNoOfPax)) {
          _tmpNoOfPax = null;
        } else {
          _tmpNoOfPax = _cursor.getString(_cursorIndexOfNoOfPax);
        }
        _item.setNoOfPax(_tmpNoOfPax);
        final String _tmpAddedOn;
        if (_cursor.isNull(_cursorIndexOfAddedOn)) {
          _tmpAddedOn = null;
        } else {
          _tmpAddedOn = _cursor.getString(_cursorIndexOfAddedOn);
        }
        _item.setAddedOn(_tmpAddedOn);
        final String _tmpSerialNo;
        if (_cursor.isNull(_cursorIndexOfSerialNo)) {
          _tmpSerialNo = null;
        } else {
          _tmpSerialNo = _cursor.getString(_cursorIndexOfSerialNo);
        }
        _item.setSerialNo(_tmpSerialNo);
        final boolean _tmpSyncedWithServer;
        final int _tmp;
        // Any nonzero stored value maps to true, although this query only returns rows where the
        // value is 0.
        _tmp = _cursor.getInt(_cursorIndexOfSyncedWithServer);
        _tmpSyncedWithServer = _tmp != 0;
        _item.setSyncedWithServer(_tmpSyncedWithServer);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking, one-shot version of getAllNonSyncedPaymentsDesc, with the same numeric ordering.
  @Override
  public List<Payment> getAllNonSyncedPaymentsListDesc() {
    // For example, unsynced ticket ids "2", "10" and "7" come back in the order 10, 7, 2.
    final String _sql = "SELECT * FROM Payment WHERE syncedWithServer = 0 ORDER BY (ticketId + 0) DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Each Payment column is located by name before the loop, so the loop reads by fixed
      // position for every row.
      final int _cursorIndexOfTicketId = CursorUtil.getColumnIndexOrThrow(_cursor, "ticketId");
      final int _cursorIndexOfEmployeeNo = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeNo");
      final int _cursorIndexOfFleetNo = CursorUtil.getColumnIndexOrThrow(_cursor, "fleetNo");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
      final int _cursorIndexOfMpesaPhoneNo = CursorUtil.getColumnIndexOrThrow(_cursor, "mpesaPhoneNo");
      final int _cursorIndexOfMpesaTransactionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "mpesaTransactionCode");
      final int _cursorIndexOfImeiNo = CursorUtil.getColumnIndexOrThrow(_cursor, "imeiNo");
      final int _cursorIndexOfPaymentOption = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentOption");
      final int _cursorIndexOfStageFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "stageFromId");
      final int _cursorIndexOfStageToId = CursorUtil.getColumnIndexOrThrow(_cursor, "stageToId");
      final int _cursorIndexOfTicketAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "ticketAmount");
      final int _cursorIndexOfNoOfPax = CursorUtil.getColumnIndexOrThrow(_cursor, "noOfPax");
      final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
      final int _cursorIndexOfSerialNo = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNo");
      final int _cursorIndexOfSyncedWithServer = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedWithServer");
      final List<Payment> _result = new ArrayList<Payment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Payment _item;
        _item = new Payment();
        final String _tmpTicketId;
        // A null ticketId is kept as null rather than replaced.
        if (_cursor.isNull(_cursorIndexOfTicketId)) {
          _tmpTicketId = null;
        } else {
          _tmpTicketId = _cursor.getString(_cursorIndexOfTicketId);
        }
        _item.setTicketId(_tmpTicketId);
        final String _tmpEmployeeNo;
        if (_cursor.isNull(_cursorIndexOfEmployeeNo)) {
          _tmpEmployeeNo = null;
        } else {
          _tmpEmployeeNo = _cursor.getString(_cursorIndexOfEmployeeNo);
        }
        _item.setEmployeeNo(_tmpEmployeeNo);
        final String _tmpFleetNo;
        if (_cursor.isNull(_cursorIndexOfFleetNo)) {
          _tmpFleetNo = null;
        } else {
          _tmpFleetNo = _cursor.getString(_cursorIndexOfFleetNo);
        }
        _item.setFleetNo(_tmpFleetNo);
        final String _tmpTripId;
        if (_cursor.isNull(_cursorIndexOfTripId)) {
          _tmpTripId = null;
        } else {
          _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
        }
        _item.setTripId(_tmpTripId);
        final String _tmpMpesaPhoneNo;
        if (_cursor.isNull(_cursorIndexOfMpesaPhoneNo)) {
          _tmpMpesaPhoneNo = null;
        } else {
          _tmpMpesaPhoneNo = _cursor.getString(_cursorIndexOfMpesaPhoneNo);
        }
        _item.setMpesaPhoneNo(_tmpMpesaPhoneNo);
        final String _tmpMpesaTransactionCode;
        if (_cursor.isNull(_cursorIndexOfMpesaTransactionCode)) {
          _tmpMpesaTransactionCode = null;
        } else {
          _tmpMpesaTransactionCode = _cursor.getString(_cursorIndexOfMpesaTransactionCode);
        }
        _item.setMpesaTransactionCode(_tmpMpesaTransactionCode);
        final String _tmpImeiNo;
        if (_cursor.isNull(_cursorIndexOfImeiNo)) {
          _tmpImeiNo = null;
        } else {
          _tmpImeiNo = _cursor.getString(_cursorIndexOfImeiNo);
        }
        _item.setImeiNo(_tmpImeiNo);
        final String _tmpPaymentOption;
        if (_cursor.isNull(_cursorIndexOfPaymentOption)) {
          _tmpPaymentOption = null;
        } else {
          _tmpPaymentOption = _cursor.getString(_cursorIndexOfPaymentOption);
        }
        _item.setPaymentOption(_tmpPaymentOption);
        final String _tmpStageFromId;
        if (_cursor.isNull(_cursorIndexOfStageFromId)) {
          _tmpStageFromId = null;
        } else {
          _tmpStageFromId = _cursor.getString(_cursorIndexOfStageFromId);
        }
        _item.setStageFromId(_tmpStageFromId);
        final String _tmpStageToId;
        if (_cursor.isNull(_cursorIndexOfStageToId)) {
          _tmpStageToId = null;
        } else {
          _tmpStageToId = _cursor.getString(_cursorIndexOfStageToId);
        }
        _item.setStageToId(_tmpStageToId);
        final String _tmpTicketAmount;
        if (_cursor.isNull(_cursorIndexOfTicketAmount)) {
          _tmpTicketAmount = null;
        } else {
          _tmpTicketAmount = _cursor.getString(_cursorIndexOfTicketAmount);
        }
        _item.setTicketAmount(_tmpTicketAmount);
        final String _tmpNoOfPax;
        if (_cursor.isNull(_cursorIndexOfNoOfPax)) {
          _tmpNoOfPax = null;
        } else {
          _tmpNoOfPax = _cursor.getString(_cursorIndexOfNoOfPax);
        }
        _item.setNoOfPax(_tmpNoOfPax);
        final String _tmpAddedOn;
        if (_cursor.isNull(_cursorIndexOfAddedOn)) {
          _tmpAddedOn = null;
        } else {
          _tmpAddedOn = _cursor.getString(_cursorIndexOfAddedOn);
        }
        _item.setAddedOn(_tmpAddedOn);
        final String _tmpSerialNo;
        if (_cursor.isNull(_cursorIndexOfSerialNo)) {
          _tmpSerialNo = null;
        } else {
          _tmpSerialNo = _cursor.getString(_cursorIndexOfSerialNo);
        }
        _item.setSerialNo(_tmpSerialNo);
        final boolean _tmpSyncedWithServer;
        final int _tmp;
        // Reads the flag as an int; for these rows it is always 0, which gives false.
        _tmp = _cursor.getInt(_cursorIndexOfSyncedWithServer);
        _tmpSyncedWithServer = _tmp != 0;
        _item.setSyncedWithServer(_tmpSyncedWithServer);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Returns the query to Room's pool. It runs after the cursor is closed and on every path out
      // of the try block.
      _statement.release();
    }
  }

  // Looks up one RoomMapList by id and returns null when no row matches.
  @Override
  public RoomMapList getRoomMapList(final String roomListId) {
    final String _sql = "SELECT * FROM RoomMapList WHERE id= ?";
    // The 1 reserves one argument slot, for the id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and `id= NULL` never matches in SQL, so a null argument always returns
    // null.
    if (roomListId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, roomListId);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // All three column positions are found by name before the row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMapList = CursorUtil.getColumnIndexOrThrow(_cursor, "mapList");
      final int _cursorIndexOfSyncedWithServer = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedWithServer");
      final RoomMapList _result;
      // Only the first row is mapped. Any further rows with the same id are ignored.
      if(_cursor.moveToFirst()) {
        _result = new RoomMapList();
        final String _tmpId;
        // A NULL id or mapList stays null on the returned object.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        _result.setId(_tmpId);
        final String _tmpMapList;
        if (_cursor.isNull(_cursorIndexOfMapList)) {
          _tmpMapList = null;
        } else {
          _tmpMapList = _cursor.getString(_cursorIndexOfMapList);
        }
        _result.setMapList(_tmpMapList);
        final boolean _tmpSyncedWithServer;
        final int _tmp;
        // The stored flag becomes true for any nonzero value.
        _tmp = _cursor.getInt(_cursorIndexOfSyncedWithServer);
        _tmpSyncedWithServer = _tmp != 0;
        _result.setSyncedWithServer(_tmpSyncedWithServer);
      } else {
        // With no matching row the result is null, so callers must check for null before using it.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every Payment whose ticketId equals the argument. The list is empty when the ticket is
  // absent, so callers check whether it is empty. A null argument binds NULL and always yields an
  // empty list.
  @Override
  public List<Payment> ifTicketExists(final String ticketId) {
    final String _sql = "SELECT * from Payment WHERE ticketId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ticketId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ticketId);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column positions are found by name, as in the other Payment readers.
      final int _cursorIndexOfTicketId = CursorUtil.getColumnIndexOrThrow(_cursor, "ticketId");
      final int _cursorIndexOfEmployeeNo = CursorUtil.getColumnIndexOrThrow(_cursor, "employeeNo");
      final int _cursorIndexOfFleetNo = CursorUtil.getColumnIndexOrThrow(_cursor, "fleetNo");
      final int _cursorIndexOfTripId = CursorUtil.getColumnIndexOrThrow(_cursor, "tripId");
      final int _cursorIndexOfMpesaPhoneNo = CursorUtil.getColumnIndexOrThrow(_cursor, "mpesaPhoneNo");
      final int _cursorIndexOfMpesaTransactionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "mpesaTransactionCode");
      final int _cursorIndexOfImeiNo = CursorUtil.getColumnIndexOrThrow(_cursor, "imeiNo");
      final int _cursorIndexOfPaymentOption = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentOption");
      final int _cursorIndexOfStageFromId = CursorUtil.getColumnIndexOrThrow(_cursor, "stageFromId");
      final int _cursorIndexOfStageToId = CursorUtil.getColumnIndexOrThrow(_cursor, "stageToId");
      final int _cursorIndexOfTicketAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "ticketAmount");
      final int _cursorIndexOfNoOfPax = CursorUtil.getColumnIndexOrThrow(_cursor, "noOfPax");
      final int _cursorIndexOfAddedOn = CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn");
      final int _cursorIndexOfSerialNo = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNo");
      final int _cursorIndexOfSyncedWithServer = CursorUtil.getColumnIndexOrThrow(_cursor, "syncedWithServer");
      // The list is sized from the row count, which is 0 when the ticket is not stored.
      final List<Payment> _result = new ArrayList<Payment>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Payment _item;
        _item = new Payment();
        final String _tmpTicketId;
        // Each string field is copied as-is, and a NULL column gives null.
        if (_cursor.isNull(_cursorIndexOfTicketId)) {
          _tmpTicketId = null;
        } else {
          _tmpTicketId = _cursor.getString(_cursorIndexOfTicketId);
        }
        _item.setTicketId(_tmpTicketId);
        final String _tmpEmployeeNo;
        if (_cursor.isNull(_cursorIndexOfEmployeeNo)) {
          _tmpEmployeeNo = null;
        } else {
          _tmpEmployeeNo = _cursor.getString(_cursorIndexOfEmployeeNo);
        }
        _item.setEmployeeNo(_tmpEmployeeNo);
        final String _tmpFleetNo;
        if (_cursor.isNull(_cursorIndexOfFleetNo)) {
          _tmpFleetNo = null;
        } else {
          _tmpFleetNo = _cursor.getString(_cursorIndexOfFleetNo);
        }
        _item.setFleetNo(_tmpFleetNo);
        final String _tmpTripId;
        if (_cursor.isNull(_cursorIndexOfTripId)) {
          _tmpTripId = null;
        } else {
          _tmpTripId = _cursor.getString(_cursorIndexOfTripId);
        }
        _item.setTripId(_tmpTripId);
        final String _tmpMpesaPhoneNo;
        if (_cursor.isNull(_cursorIndexOfMpesaPhoneNo)) {
          _tmpMpesaPhoneNo = null;
        } else {
          _tmpMpesaPhoneNo = _cursor.getString(_cursorIndexOfMpesaPhoneNo);
        }
        _item.setMpesaPhoneNo(_tmpMpesaPhoneNo);
        final String _tmpMpesaTransactionCode;
        if (_cursor.isNull(_cursorIndexOfMpesaTransactionCode)) {
          _tmpMpesaTransactionCode = null;
        } else {
          _tmpMpesaTransactionCode = _cursor.getString(_cursorIndexOfMpesaTransactionCode);
        }
        _item.setMpesaTransactionCode(_tmpMpesaTransactionCode);
        final String _tmpImeiNo;
        if (_cursor.isNull(_cursorIndexOfImeiNo)) {
          _tmpImeiNo = null;
        } else {
          _tmpImeiNo = _cursor.getString(_cursorIndexOfImeiNo);
        }
        _item.setImeiNo(_tmpImeiNo);
        final String _tmpPaymentOption;
        if (_cursor.isNull(_cursorIndexOfPaymentOption)) {
          _tmpPaymentOption = null;
        } else {
          _tmpPaymentOption = _cursor.getString(_cursorIndexOfPaymentOption);
        }
        _item.setPaymentOption(_tmpPaymentOption);
        final String _tmpStageFromId;
        if (_cursor.isNull(_cursorIndexOfStageFromId)) {
          _tmpStageFromId = null;
        } else {
          _tmpStageFromId = _cursor.getString(_cursorIndexOfStageFromId);
        }
        _item.setStageFromId(_tmpStageFromId);
        final String _tmpStageToId;
        if (_cursor.isNull(_cursorIndexOfStageToId)) {
          _tmpStageToId = null;
        } else {
          _tmpStageToId = _cursor.getString(_cursorIndexOfStageToId);
        }
        _item.setStageToId(_tmpStageToId);
        final String _tmpTicketAmount;
        if (_cursor.isNull(_cursorIndexOfTicketAmount)) {
          _tmpTicketAmount = null;
        } else {
          _tmpTicketAmount = _cursor.getString(_cursorIndexOfTicketAmount);
        }
        _item.setTicketAmount(_tmpTicketAmount);
        final String _tmpNoOfPax;
        if (_cursor.isNull(_cursorIndexOfNoOfPax)) {
          _tmpNoOfPax = null;
        } else {
          _tmpNoOfPax = _cursor.getString(_cursorIndexOfNoOfPax);
        }
        _item.setNoOfPax(_tmpNoOfPax);
        final String _tmpAddedOn;
        if (_cursor.isNull(_cursorIndexOfAddedOn)) {
          _tmpAddedOn = null;
        } else {
          _tmpAddedOn = _cursor.getString(_cursorIndexOfAddedOn);
        }
        _item.setAddedOn(_tmpAddedOn);
        final String _tmpSerialNo;
        if (_cursor.isNull(_cursorIndexOfSerialNo)) {
          _tmpSerialNo = null;
        } else {
          _tmpSerialNo = _cursor.getString(_cursorIndexOfSerialNo);
        }
        _item.setSerialNo(_tmpSerialNo);
        final boolean _tmpSyncedWithServer;
        final int _tmp;
        // Any nonzero flag gives true.
        _tmp = _cursor.getInt(_cursorIndexOfSyncedWithServer);
        _tmpSyncedWithServer = _tmp != 0;
        _item.setSyncedWithServer(_tmpSyncedWithServer);
        _result.add(_item);
      }
      // The list holds one entry per matching row, in the order SQLite returned them.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reports that no type converters are needed: every column here maps directly to a nullable
  // string or to the 0-or-1 integer flag.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
