/*
 * Room database implementation for three tables (DRatingHistory, DAgent, DDraftMessage) at schema
 * version 1. createOpenHelper gives Room a delegate that creates, drops, validates and opens the
 * schema, and each of those steps also forwards to the registered mCallbacks. createAllTables
 * writes an identity hash into room_master_table, and that same string is passed to
 * RoomOpenHelper, so Room can tell whether the file on disk matches this schema. The invalidation
 * tracker watches the same three tables, which lets DAO LiveData queries refresh after writes.
 * Each DAO is built lazily, once per database object, and all of its statements run on this
 * database.
 */
package com.synevik.library.repository.storage.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.util.TableInfo;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.synevik.library.repository.storage.database.dao.AgentDao;
import com.synevik.library.repository.storage.database.dao.AgentDaoImpl;
import com.synevik.library.repository.storage.database.dao.ChatDao;
import com.synevik.library.repository.storage.database.dao.DraftMessageDaoImpl;
import com.synevik.library.repository.storage.database.dao.MessageDao;
import com.synevik.library.repository.storage.database.dao.RatingHistoryDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HcSdkDatabase_Impl extends HcSdkDatabase {
    /**
     * Holds the ChatDao built on the first call to chatDao(); volatile so that a thread reading it
     * outside the lock sees a fully constructed instance.
     */
    private volatile ChatDao ratingHistoryDao;
    /**
     * Same lazy pattern as the field above, used by messageDao().
     */
    private volatile MessageDao draftMessageDao;

    @Override
    public MessageDao messageDao() {
        // Once the DAO exists, this path returns it without taking the lock.
        if (this.draftMessageDao != null) {
            return this.draftMessageDao;
        }
        synchronized (this) {
            // Checked again under the lock because two threads can both pass the first check; only
            // the first to enter creates the DAO, and the second returns that same instance.
            if (this.draftMessageDao == null) {
                this.draftMessageDao = new DraftMessageDaoImpl(this);
            }
        }
        return this.draftMessageDao;
    }

    @Override
    public ChatDao chatDao() {
        // Same double-checked creation as messageDao, guarded by the same lock on this database
        // object.
        if (this.ratingHistoryDao != null) {
            return this.ratingHistoryDao;
        }
        synchronized (this) {
            if (this.ratingHistoryDao == null) {
                this.ratingHistoryDao = new RatingHistoryDaoImpl(this);
            }
        }
        return this.ratingHistoryDao;
    }

    @Override
    public void clearAllTables() {
        // Room rejects this call on the main thread because it runs blocking deletes and a VACUUM.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // All three deletes run in one transaction, so either every table is emptied or, if a
            // statement throws, none is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `DRatingHistory`");
            _db.execSQL("DELETE FROM `DAgent`");
            _db.execSQL("DELETE FROM `DDraftMessage`");
            super.setTransactionSuccessful();
        } finally {
            // The finally block runs even when a delete fails, so the checkpoint and the VACUUM
            // are also attempted after a rolled-back transaction.
            super.endTransaction();
            // Moves the write-ahead log back into the main file so that the freed pages can be
            // reclaimed; the cursor is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so the VACUUM is skipped while an outer
            // transaction is still open on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because there are no FTS shadow tables and no views to track.
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // These names must match the tables in createAllTables; DraftMessageDaoImpl.observeAll
        // registers on "DDraftMessage", so removing that name here would stop its LiveData from
        // refreshing.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DRatingHistory", "DAgent", "DDraftMessage");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 1 passed to Delegate is the schema version that Room compares with the version
        // stored in the file.
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            // Creates the schema and stores the identity hash
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column types and NOT NULL flags here must agree with the TableInfo entries in
                // onValidateSchema, or opening an existing file fails validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `DRatingHistory` (`id` INTEGER NOT NULL, `article` INTEGER NOT NULL, `type` INTEGER NOT NULL, `customer` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `DAgent` (`id` INTEGER NOT NULL, `avatar` TEXT NOT NULL, `role` TEXT NOT NULL, `fullName` TEXT NOT NULL, `locale` TEXT NOT NULL, `isOnline` INTEGER NOT NULL, `isDisabled` INTEGER NOT NULL, `isVisible` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `DDraftMessage` (`chatId` INTEGER NOT NULL, `text` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`chatId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id 42 keeps a single row that INSERT OR REPLACE overwrites; its hash
                // is the first string passed to RoomOpenHelper below.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'eba3890e1e522a08832abce0f44d7ff0')");
            }

            // Drops all tables and notifies the registered callbacks
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `DRatingHistory`");
                _db.execSQL("DROP TABLE IF EXISTS `DAgent`");
                _db.execSQL("DROP TABLE IF EXISTS `DDraftMessage`");
                // Guarded because mCallbacks can be null; each callback is told about the
                // destructive migration only after all three tables are gone.
                if (HcSdkDatabase_Impl.this.mCallbacks != null) {
                    int _size = HcSdkDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        HcSdkDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (HcSdkDatabase_Impl.this.mCallbacks != null) {
                    int _size = HcSdkDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        HcSdkDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stored before the tracker is initialized, because both the tracker and the
                // callbacks work on this open connection.
                HcSdkDatabase_Impl.this.mDatabase = _db;
                HcSdkDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (HcSdkDatabase_Impl.this.mCallbacks != null) {
                    int _size = HcSdkDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        HcSdkDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Compares each table on disk with the expected schema
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The TableInfo.Column arguments are name, type, notNull, primary key position (1
                // for the sole key column, 0 otherwise), default value and origin; the columns are
                // keyed by name, so the order of insertion does not matter.
                HashMap<String, TableInfo.Column> _columnsDRatingHistory = new HashMap<>(4);
                _columnsDRatingHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsDRatingHistory.put("article", new TableInfo.Column("article", "INTEGER", true, 0, null, 1));
                _columnsDRatingHistory.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                _columnsDRatingHistory.put("customer", new TableInfo.Column("customer", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysDRatingHistory = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesDRatingHistory = new HashSet<>(0);
                TableInfo _infoDRatingHistory = new TableInfo("DRatingHistory", _columnsDRatingHistory, _foreignKeysDRatingHistory, _indicesDRatingHistory);
                // TableInfo.read builds the same kind of description from the table actually in
                // the file, and equals compares the columns, foreign keys and indices.
                TableInfo _existingDRatingHistory = TableInfo.read(_db, "DRatingHistory");
                // The first table that differs ends validation; a false result makes Room fail the
                // open and report this Expected/Found text.
                if (!_infoDRatingHistory.equals(_existingDRatingHistory)) {
                    return new RoomOpenHelper.ValidationResult(false, "DRatingHistory(com.synevik.library.repository.storage.database.models.kb.rating.DRatingHistory).\n Expected:\n" + _infoDRatingHistory + "\n Found:\n" + _existingDRatingHistory);
                }
                HashMap<String, TableInfo.Column> _columnsDAgent = new HashMap<>(8);
                _columnsDAgent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsDAgent.put("avatar", new TableInfo.Column("avatar", "TEXT", true, 0, null, 1));
                _columnsDAgent.put("role", new TableInfo.Column("role", "TEXT", true, 0, null, 1));
                _columnsDAgent.put("fullName", new TableInfo.Column("fullName", "TEXT", true, 0, null, 1));
                _columnsDAgent.put("locale", new TableInfo.Column("locale", "TEXT", true, 0, null, 1));
                _columnsDAgent.put("isOnline", new TableInfo.Column("isOnline", "INTEGER", true, 0, null, 1));
                _columnsDAgent.put("isDisabled", new TableInfo.Column("isDisabled", "INTEGER", true, 0, null, 1));
                _columnsDAgent.put("isVisible", new TableInfo.Column("isVisible", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysDAgent = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesDAgent = new HashSet<>(0);
                TableInfo _infoDAgent = new TableInfo("DAgent", _columnsDAgent, _foreignKeysDAgent, _indicesDAgent);
                TableInfo _existingDAgent = TableInfo.read(_db, "DAgent");
                if (!_infoDAgent.equals(_existingDAgent)) {
                    return new RoomOpenHelper.ValidationResult(false, "DAgent(com.synevik.library.repository.storage.database.models.chat.agents.DAgent).\n Expected:\n" + _infoDAgent + "\n Found:\n" + _existingDAgent);
                }
                HashMap<String, TableInfo.Column> _columnsDDraftMessage = new HashMap<>(3);
                _columnsDDraftMessage.put("chatId", new TableInfo.Column("chatId", "INTEGER", true, 1, null, 1));
                // text is the only nullable column across the three tables, matching its
                // declaration without NOT NULL in createAllTables.
                _columnsDDraftMessage.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, 1));
                _columnsDDraftMessage.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysDDraftMessage = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesDDraftMessage = new HashSet<>(0);
                TableInfo _infoDDraftMessage = new TableInfo("DDraftMessage", _columnsDDraftMessage, _foreignKeysDDraftMessage, _indicesDDraftMessage);
                TableInfo _existingDDraftMessage = TableInfo.read(_db, "DDraftMessage");
                if (!_infoDDraftMessage.equals(_existingDDraftMessage)) {
                    return new RoomOpenHelper.ValidationResult(false, "DDraftMessage(com.synevik.library.repository.storage.database.models.chat.draft.DDraftMessage).\n Expected:\n" + _infoDDraftMessage + "\n Found:\n" + _existingDDraftMessage);
                }
                // Reached only when all three tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "eba3890e1e522a08832abce0f44d7ff0", "cbc5370270587f39bfb338aec45637ca");
        // config.name becomes the database file name, and the factory held in config decides which
        // SQLite open helper is built from this configuration.
        SupportSQLiteOpenHelper.Configuration.Builder _builder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
        _builder.name(config.name);
        _builder.callback(_openCallback);
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = _builder.build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // All three DaoImpl classes shown return empty lists, so no DAO requires a type converter.
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(ChatDao.class, RatingHistoryDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(AgentDao.class, AgentDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(MessageDao.class, DraftMessageDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }
}
