/*
 * Implements the Room database behind five tables (chattings, dialogs, replys, rockpaperscisser
 * and realestate). It builds the SQLite open helper, whose callback creates, drops and checks
 * these tables, registers them with the invalidation tracker, empties them on request and hands
 * out one lazily created DAO. Room calls createOpenHelper and createInvalidationTracker while the
 * database is set up. onOpen then stores the opened connection and starts invalidation tracking.
 * The same five table names recur in the create, drop, validate, track and clear steps, so adding
 * or renaming a table means changing every one of those places together.
 */
package me.hello.chatbot.persistence;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChattingDatabase_Impl extends ChattingDatabase {
  // Volatile so that a DAO published inside the synchronized block of chattingDao is seen fully
  // built by threads that read the field without the lock.
  private volatile ChattingDao _chattingDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 8 is handed to RoomOpenHelper, which compares the identity hash stored in the
    // file with the first hash string passed after the delegate and uses the second for older
    // stores.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL and each entity table has a single TEXT primary key. IF NOT
        // EXISTS lets these statements run against a file that already holds some of the tables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `chattings` (`chattingid` TEXT NOT NULL, `name` TEXT NOT NULL, `room` TEXT NOT NULL, `text` TEXT NOT NULL, `icon` TEXT NOT NULL, `image` TEXT NOT NULL, `createtime` INTEGER NOT NULL, PRIMARY KEY(`chattingid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dialogs` (`dialogname` TEXT NOT NULL, `images` TEXT NOT NULL, `lastmessage` TEXT NOT NULL, `unreadcount` INTEGER NOT NULL, `createtime` INTEGER NOT NULL, `usercount` INTEGER NOT NULL, PRIMARY KEY(`dialogname`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `replys` (`replyid` TEXT NOT NULL, `type` TEXT NOT NULL, `roomname` TEXT NOT NULL, `nicknamecontain` TEXT NOT NULL, `wordcontain` TEXT NOT NULL, `wordequals` TEXT NOT NULL, `replytext` TEXT NOT NULL, `ison` INTEGER NOT NULL, `createtime` INTEGER NOT NULL, PRIMARY KEY(`replyid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `rockpaperscisser` (`rockpaperscisserid` TEXT NOT NULL, `total` INTEGER NOT NULL, `win` INTEGER NOT NULL, `loose` INTEGER NOT NULL, `user` TEXT NOT NULL, PRIMARY KEY(`rockpaperscisserid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `realestate` (`realestateid` TEXT NOT NULL, `danjiInfo` TEXT NOT NULL, `areaAndType` TEXT NOT NULL, `todayAmount` TEXT NOT NULL, `amountMaxInfo` TEXT NOT NULL, `roadDt` TEXT NOT NULL, `locationXy` TEXT NOT NULL, `updateDate` TEXT NOT NULL, PRIMARY KEY(`realestateid`))");
        // Records the schema identity hash that RoomOpenHelper reads back when it opens the file.
        // INSERT OR REPLACE keeps the row unique even when createAllTables runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0c02577564f5c23ffc930189745a77ee')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the five entity tables but not room_master_table, whose hash row is overwritten
        // the next time createAllTables runs.
        _db.execSQL("DROP TABLE IF EXISTS `chattings`");
        _db.execSQL("DROP TABLE IF EXISTS `dialogs`");
        _db.execSQL("DROP TABLE IF EXISTS `replys`");
        _db.execSQL("DROP TABLE IF EXISTS `rockpaperscisser`");
        _db.execSQL("DROP TABLE IF EXISTS `realestate`");
        // After the drops, each registered callback is told about the destructive migration on the
        // same connection. A null callback list is simply skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs after the tables exist, so a registered callback can insert seed rows into them.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps the open connection in mDatabase for later queries, then sets up invalidation
        // tracking on it before any user callback sees the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS synchronization triggers before migrations alter tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Validation rebuilds the expected layout of each table and compares it with what
        // TableInfo.read finds in the file. In each Column, true means NOT NULL, and 1 means
        // position one in the primary key while 0 means the column is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsChattings = new HashMap<String, TableInfo.Column>(7);
        _columnsChattings.put("chattingid", new TableInfo.Column("chattingid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChattings.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChattings.put("room", new TableInfo.Column("room", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChattings.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChattings.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChattings.put("image", new TableInfo.Column("image", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChattings.put("createtime", new TableInfo.Column("createtime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean the expected layout has no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysChattings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChattings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoChattings = new TableInfo("chattings", _columnsChattings, _foreignKeysChattings, _indicesChattings);
        final TableInfo _existingChattings = TableInfo.read(_db, "chattings");
        // The first table that differs ends the check, so the remaining tables are not examined.
        if (! _infoChattings.equals(_existingChattings)) {
          // The message names the table and its entity class, then prints the expected and found
          // layouts so the drifting model can be located.
          return new RoomOpenHelper.ValidationResult(false, "chattings(me.hello.chatbot.persistence.ChattingData).\n"
                  + " Expected:\n" + _infoChattings + "\n"
                  + " Found:\n" + _existingChattings);
        }
        // Dialogs follows the same pattern, with six columns and dialogname as the key.
        final HashMap<String, TableInfo.Column> _columnsDialogs = new HashMap<String, TableInfo.Column>(6);
        _columnsDialogs.put("dialogname", new TableInfo.Column("dialogname", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDialogs.put("images", new TableInfo.Column("images", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDialogs.put("lastmessage", new TableInfo.Column("lastmessage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDialogs.put("unreadcount", new TableInfo.Column("unreadcount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDialogs.put("createtime", new TableInfo.Column("createtime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDialogs.put("usercount", new TableInfo.Column("usercount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDialogs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDialogs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDialogs = new TableInfo("dialogs", _columnsDialogs, _foreignKeysDialogs, _indicesDialogs);
        final TableInfo _existingDialogs = TableInfo.read(_db, "dialogs");
        if (! _infoDialogs.equals(_existingDialogs)) {
          return new RoomOpenHelper.ValidationResult(false, "dialogs(me.hello.chatbot.persistence.chat.DialogData).\n"
                  + " Expected:\n" + _infoDialogs + "\n"
                  + " Found:\n" + _existingDialogs);
        }
        // Replys has nine columns keyed by replyid. The ison flag is stored as INTEGER.
        final HashMap<String, TableInfo.Column> _columnsReplys = new HashMap<String, TableInfo.Column>(9);
        _columnsReplys.put("replyid", new TableInfo.Column("replyid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReplys.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReplys.put("roomname", new TableInfo.Column("roomname", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReplys.put("nicknamecontain", new TableInfo.Column("nicknamecontain", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReplys.put("wordcontain", new TableInfo.Column("wordcontain", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReplys.put("wordequals", new TableInfo.Column("wordequals", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReplys.put("replytext", new TableInfo.Column("replytext", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReplys.put("ison", new TableInfo.Column("ison", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReplys.put("createtime", new TableInfo.Column("createtime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReplys = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesReplys = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReplys = new TableInfo("replys", _columnsReplys, _foreignKeysReplys, _indicesReplys);
        final TableInfo _existingReplys = TableInfo.read(_db, "replys");
        if (! _infoReplys.equals(_existingReplys)) {
          return new RoomOpenHelper.ValidationResult(false, "replys(me.hello.chatbot.persistence.reply.Reply).\n"
                  + " Expected:\n" + _infoReplys + "\n"
                  + " Found:\n" + _existingReplys);
        }
        // The rockpaperscisser table is keyed by a TEXT id and holds three INTEGER counters and a
        // TEXT user.
        final HashMap<String, TableInfo.Column> _columnsRockpaperscisser = new HashMap<String, TableInfo.Column>(5);
        _columnsRockpaperscisser.put("rockpaperscisserid", new TableInfo.Column("rockpaperscisserid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRockpaperscisser.put("total", new TableInfo.Column("total", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRockpaperscisser.put("win", new TableInfo.Column("win", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRockpaperscisser.put("loose", new TableInfo.Column("loose", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRockpaperscisser.put("user", new TableInfo.Column("user", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRockpaperscisser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRockpaperscisser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRockpaperscisser = new TableInfo("rockpaperscisser", _columnsRockpaperscisser, _foreignKeysRockpaperscisser, _indicesRockpaperscisser);
        final TableInfo _existingRockpaperscisser = TableInfo.read(_db, "rockpaperscisser");
        if (! _infoRockpaperscisser.equals(_existingRockpaperscisser)) {
          return new RoomOpenHelper.ValidationResult(false, "rockpaperscisser(me.hello.chatbot.persistence.rockpaperscissor.RockPaperScissorData).\n"
                  + " Expected:\n" + _infoRockpaperscisser + "\n"
                  + " Found:\n" + _existingRockpaperscisser);
        }
        // All eight realestate columns, including the location and date fields, are TEXT and keyed
        // by realestateid.
        final HashMap<String, TableInfo.Column> _columnsRealestate = new HashMap<String, TableInfo.Column>(8);
        _columnsRealestate.put("realestateid", new TableInfo.Column("realestateid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealestate.put("danjiInfo", new TableInfo.Column("danjiInfo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealestate.put("areaAndType", new TableInfo.Column("areaAndType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealestate.put("todayAmount", new TableInfo.Column("todayAmount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealestate.put("amountMaxInfo", new TableInfo.Column("amountMaxInfo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealestate.put("roadDt", new TableInfo.Column("roadDt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealestate.put("locationXy", new TableInfo.Column("locationXy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRealestate.put("updateDate", new TableInfo.Column("updateDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRealestate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRealestate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRealestate = new TableInfo("realestate", _columnsRealestate, _foreignKeysRealestate, _indicesRealestate);
        final TableInfo _existingRealestate = TableInfo.read(_db, "realestate");
        if (! _infoRealestate.equals(_existingRealestate)) {
          return new RoomOpenHelper.ValidationResult(false, "realestate(me.hello.chatbot.realestate.TodayDanjiItem).\n"
                  + " Expected:\n" + _infoRealestate + "\n"
                  + " Found:\n" + _existingRealestate);
        }
        // Reached only when all five tables match their expected layouts.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0c02577564f5c23ffc930189745a77ee", "94ed6b960763bff4be15727670b9c522");
    // Builds the helper configuration from the database name and the callback above. The factory
    // supplied in the configuration decides which concrete SQLite helper is created.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so the tracker watches just the five base
    // tables named here.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "chattings","dialogs","replys","rockpaperscisser","realestate");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries were allowed when the
    // database was built, because emptying tables and vacuuming can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five DELETEs share one transaction. If any of them fails, endTransaction runs without
      // setTransactionSuccessful and rolls the others back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `chattings`");
      _db.execSQL("DELETE FROM `dialogs`");
      _db.execSQL("DELETE FROM `replys`");
      _db.execSQL("DELETE FROM `rockpaperscisser`");
      _db.execSQL("DELETE FROM `realestate`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction is ended even on failure. A full WAL checkpoint then moves changes into
      // the main file, and the cursor is closed at once because its rows are not needed. VACUUM
      // runs only outside a transaction, since SQLite refuses to vacuum inside one.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps the DAO to the converter classes it declares, so that Room can check at setup that each
    // of them was supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ChattingDao.class, ChattingDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // This database declares no auto-migration specs, and getAutoMigrations below returns an empty
    // list whatever map it is given.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
    return _autoMigrations;
  }

  @Override
  public ChattingDao chattingDao() {
    // Double-checked locking: the unlocked read returns the cached DAO quickly. The second check
    // inside the lock stops two threads from each creating one, so every caller gets the same
    // instance.
    if (_chattingDao != null) {
      return _chattingDao;
    } else {
      synchronized(this) {
        if(_chattingDao == null) {
          _chattingDao = new ChattingDao_Impl(this);
        }
        return _chattingDao;
      }
    }
  }
}
