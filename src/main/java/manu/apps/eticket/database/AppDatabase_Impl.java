/*
 * Builds the SQLite helper that opens the app's database, creates the Payment and RoomMapList
 * tables, and on every open checks that the tables on disk match the columns declared here.
 * createOpenHelper hands a RoomOpenHelper delegate to the configured factory. Room then calls
 * createAllTables when the file is first created and onValidateSchema each time it is opened.
 * createInvalidationTracker names the tables that observers watch, clearAllTables empties both,
 * and appDao hands out one AppDao_Impl that is built on the first call and shared afterwards.
 */
package manu.apps.eticket.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import manu.apps.eticket.interfaces.AppDao;
import manu.apps.eticket.interfaces.AppDao_Impl;

/**
 * The implementation that Room.databaseBuilder loads for AppDatabase, in the form Room 2.2's
 * generator gives it. No annotation processor runs in this build, so it is kept by hand: the
 * tables are the ones AppDao_Impl reads and writes, and a schema change here must go with a new
 * version and identity hash.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so that the double-checked lock in appDao never hands another thread a reference to a
  // DAO that is only partly built.
  private volatile AppDao _appDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) is the schema version. The identity hash and the legacy hash passed after the
    // delegate are the values RoomOpenHelper compares with the one stored in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each column here must match its entry in onValidateSchema in type, NOT NULL and primary
        // key position; otherwise every open fails validation. syncedWithServer stores a boolean
        // as INTEGER 0 or 1.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Payment` (`ticketId` TEXT NOT NULL, `employeeNo` TEXT, `fleetNo` TEXT, `tripId` TEXT, `mpesaPhoneNo` TEXT, `mpesaTransactionCode` TEXT, `imeiNo` TEXT, `paymentOption` TEXT, `stageFromId` TEXT, `stageToId` TEXT, `ticketAmount` TEXT, `noOfPax` TEXT, `addedOn` TEXT, `serialNo` TEXT, `syncedWithServer` INTEGER NOT NULL, PRIMARY KEY(`ticketId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RoomMapList` (`id` TEXT NOT NULL, `mapList` TEXT, `syncedWithServer` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The master table holds a single row with id 42. On each later open, RoomOpenHelper reads
        // its identity_hash and refuses to open a file whose hash matches neither hash passed to
        // the helper.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6a1f3c0e9b2d4e5f8a7c6b5d4e3f2a10')");
      }

      // Drops only the two entity tables, so the master table with its hash remains.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Payment`");
        _db.execSQL("DROP TABLE IF EXISTS `RoomMapList`");
      }

      // Runs only when the database file is first created, after createAllTables, and forwards the
      // event to each callback registered on the builder, in order.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase is set and the invalidation tracker initialised before the registered callbacks
      // run, so that anything they do through this database finds both ready.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // No FTS tables are declared here, so this finds no sync triggers to drop.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // For each table, builds the expected TableInfo, reads the table on disk with TableInfo.read
      // and compares the two. The first mismatch returns an invalid result carrying both
      // descriptions, which RoomOpenHelper reports as an error. Payment is checked first, so a
      // fault there hides any fault in RoomMapList.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsPayment = new HashMap<String, TableInfo.Column>(15);
        // The arguments are name, type, NOT NULL, position in the primary key (0 means not part of
        // it), default value and origin. ticketId is NOT NULL and first in the key.
        _columnsPayment.put("ticketId", new TableInfo.Column("ticketId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayment.put("employeeNo", new TableInfo.Column("employeeNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayment.put("fleetNo", new TableInfo.Column("fleetNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayment.put("tripId", new TableInfo.Column("tripId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayment.put("mpesaPhoneNo", new TableInfo.Column("mpesaPhoneNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayment.put("mpesaTransactionCode", new TableInfo.Column("mpesaTransactionCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayment.put("imeiNo", new TableInfo.Column("imeiNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayment.put("paymentOption", new TableInfo.Column("paymentOption", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayment.put("stageFromId", new TableInfo.Column("stageFromId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayment.put("stageToId", new TableInfo.Column("stageToId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayment.put("ticketAmount", new TableInfo.Column("ticketAmount", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayment.put("noOfPax", new TableInfo.Column("noOfPax", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayment.put("addedOn", new TableInfo.Column("addedOn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPayment.put("serialNo", new TableInfo.Column("serialNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // NOT NULL here, to match the INTEGER NOT NULL column in the CREATE statement.
        _columnsPayment.put("syncedWithServer", new TableInfo.Column("syncedWithServer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoPayment = new TableInfo("Payment", _columnsPayment, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingPayment = TableInfo.read(_db, "Payment");
        if (! _infoPayment.equals(_existingPayment)) {
          // The message names the entity class whose table failed.
          return new RoomOpenHelper.ValidationResult(false, "Payment(manu.apps.eticket.classes.Payment).\n"
                  + " Expected:\n" + _infoPayment + "\n"
                  + " Found:\n" + _existingPayment);
        }
        final HashMap<String, TableInfo.Column> _columnsRoomMapList = new HashMap<String, TableInfo.Column>(3);
        _columnsRoomMapList.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMapList.put("mapList", new TableInfo.Column("mapList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRoomMapList.put("syncedWithServer", new TableInfo.Column("syncedWithServer", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _infoRoomMapList = new TableInfo("RoomMapList", _columnsRoomMapList, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingRoomMapList = TableInfo.read(_db, "RoomMapList");
        if (! _infoRoomMapList.equals(_existingRoomMapList)) {
          return new RoomOpenHelper.ValidationResult(false, "RoomMapList(manu.apps.eticket.classes.RoomMapList).\n"
                  + " Expected:\n" + _infoRoomMapList + "\n"
                  + " Found:\n" + _existingRoomMapList);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6a1f3c0e9b2d4e5f8a7c6b5d4e3f2a10", "2b7e4d9c1a3f5e6d8c0b9a7f6e5d4c3b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory builds the helper under the configured name, so Room decides the file
    // name and the SQLite implementation, not this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Writes to Payment or RoomMapList notify observers. There are no FTS shadow tables and no
    // views, so both maps stay empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Payment","RoomMapList");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so the two tables are emptied together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Payment`");
      _db.execSQL("DELETE FROM `RoomMapList`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the emptied pages back to the
      // main file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it runs only when no outer transaction is still
      // open, for instance one the caller began.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked locking: the first check avoids the lock once the DAO exists, and the second,
  // under the lock, stops two threads that both saw null from each building one.
  @Override
  public AppDao appDao() {
    if (_appDao != null) {
      return _appDao;
    } else {
      synchronized(this) {
        if(_appDao == null) {
          _appDao = new AppDao_Impl(this);
        }
        return _appDao;
      }
    }
  }
}
