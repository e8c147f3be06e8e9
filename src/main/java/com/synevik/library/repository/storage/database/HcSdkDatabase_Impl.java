package com.synevik.library.repository.storage.database;

import androidx.room.d0;
import androidx.room.d1.g_2;
import androidx.room.k0;
import androidx.room.s0;
import androidx.room.u0;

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

/**
 * Room database implementation holding three tables: DRatingHistory, DAgent and DDraftMessage.
 * Each DAO is built lazily at most once per instance.
 */
public final class HcSdkDatabase_Impl extends HcSdkDatabase {
    private volatile ChatDao ratingHistoryDao;
    private volatile MessageDao draftMessageDao;

    @Override
    public MessageDao messageDao() {
        // Double-checked locking: the volatile read lets callers skip the lock once the DAO
        // exists, and the second check inside the lock stops two threads from each building one.
        if (this.draftMessageDao != null) {
            return this.draftMessageDao;
        }
        synchronized (this) {
            if (this.draftMessageDao == null) {
                // The messageDao accessor hands out a DraftMessageDaoImpl, so MessageDao calls
                // land on the DDraftMessage table.
                this.draftMessageDao = new DraftMessageDaoImpl(this);
            }
        }
        return this.draftMessageDao;
    }

    @Override
    public ChatDao chatDao() {
        if (this.ratingHistoryDao != null) {
            return this.ratingHistoryDao;
        }
        synchronized (this) {
            if (this.ratingHistoryDao == null) {
                // The chatDao accessor hands out a RatingHistoryDaoImpl, so ChatDao calls land on
                // the DRatingHistory table.
                this.ratingHistoryDao = new RatingHistoryDaoImpl(this);
            }
        }
        return this.ratingHistoryDao;
    }

    @Override
    protected k0 e() {
        HashMap<String, String> hashMap = new HashMap<>(0);
        HashMap<String, Set<String>> hashMap2 = new HashMap<>(0);
        // The table names given here are the ones change tracking can observe; a table missing
        // from this list would never trigger LiveData refreshes.
        return new k0(this, hashMap, hashMap2, "DRatingHistory", "DAgent", "DDraftMessage");
    }

    @Override
    protected g.w.a.c f(d0 config) {
        // Schema version 1. The two hash strings passed below must match the identity hash written
        // into room_master_table, or opening an existing file fails validation.
        u0 _openCallback = new u0(config, new u0.a(1) {
            // Creates the schema and stores the identity hash
            @Override
            public void a(g.w.a.b _db) {
                _db.F("CREATE TABLE IF NOT EXISTS `DRatingHistory` (`id` INTEGER NOT NULL, `article` INTEGER NOT NULL, `type` INTEGER NOT NULL, `customer` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.F("CREATE TABLE IF NOT EXISTS `DAgent` (`id` INTEGER NOT NULL, `avatar` TEXT NOT NULL, `role` TEXT NOT NULL, `fullName` TEXT NOT NULL, `locale` TEXT NOT NULL, `isOnline` INTEGER NOT NULL, `isDisabled` INTEGER NOT NULL, `isVisible` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.F("CREATE TABLE IF NOT EXISTS `DDraftMessage` (`chatId` INTEGER NOT NULL, `text` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`chatId`))");
                _db.F("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The hash literal must stay identical to the first hash passed to the open
                // helper; the fixed row id 42 keeps a single row that INSERT OR REPLACE
                // overwrites.
                _db.F("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'eba3890e1e522a08832abce0f44d7ff0')");
            }

            // Drops all tables and notifies the registered callbacks
            @Override
            public void b(g.w.a.b _db) {
                _db.F("DROP TABLE IF EXISTS `DRatingHistory`");
                _db.F("DROP TABLE IF EXISTS `DAgent`");
                _db.F("DROP TABLE IF EXISTS `DDraftMessage`");
                // The callback list may be null when no callbacks were registered, so each loop is
                // guarded.
                if (HcSdkDatabase_Impl.this.h != null) {
                    int _size = HcSdkDatabase_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((s0.b) HcSdkDatabase_Impl.this.h.get(_i)).b(_db);
                    }
                }
            }

            @Override
            protected void c(g.w.a.b _db) {
                if (HcSdkDatabase_Impl.this.h != null) {
                    int _size = HcSdkDatabase_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((s0.b) HcSdkDatabase_Impl.this.h.get(_i)).a(_db);
                    }
                }
            }

            @Override
            public void d(g.w.a.b _db) {
                // The opened connection is kept before the callbacks run, so a callback that
                // queries the database already sees it.
                HcSdkDatabase_Impl.this.a_4 = _db;
                HcSdkDatabase_Impl.this.s(_db);
                if (HcSdkDatabase_Impl.this.h != null) {
                    int _size = HcSdkDatabase_Impl.this.h.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((s0.b) HcSdkDatabase_Impl.this.h.get(_i)).c(_db);
                    }
                }
            }

            @Override
            public void e(g.w.a.b _db) {
            }

            @Override
            public void f(g.w.a.b _db) {
                // Runs before migration and drops any leftover foreign key views or triggers Room
                // left behind, so schema validation starts from a clean state.
                androidx.room.d1.c.b(_db);
            }

            // Compares each table on disk with the expected schema
            @Override
            protected u0.b g(g.w.a.b _db) {
                // The arguments to each column entry are name, type, not-null flag and primary key
                // position (1 for the key, 0 otherwise); they must match the CREATE TABLE
                // statements above.
                HashMap<String, g_2.a> _columnsDRatingHistory = new HashMap<>(4);
                _columnsDRatingHistory.put("id", new g_2.a("id", "INTEGER", true, 1, null, 1));
                _columnsDRatingHistory.put("article", new g_2.a("article", "INTEGER", true, 0, null, 1));
                _columnsDRatingHistory.put("type", new g_2.a("type", "INTEGER", true, 0, null, 1));
                _columnsDRatingHistory.put("customer", new g_2.a("customer", "INTEGER", true, 0, null, 1));
                HashSet<g_2.b> _foreignKeysDRatingHistory = new HashSet<>(0);
                HashSet<g_2.d> _indicesDRatingHistory = new HashSet<>(0);
                androidx.room.d1.g_2 _infoDRatingHistory = new androidx.room.d1.g_2("DRatingHistory", _columnsDRatingHistory, _foreignKeysDRatingHistory, _indicesDRatingHistory);
                androidx.room.d1.g_2 _existingDRatingHistory = androidx.room.d1.g_2.a(_db, "DRatingHistory");
                if (!_infoDRatingHistory.equals(_existingDRatingHistory)) {
                    // The first mismatch ends validation and reports the expected and found
                    // layouts; later tables are not checked.
                    return new u0.b(false, "DRatingHistory(com.synevik.library.repository.storage.database.models.kb.rating.DRatingHistory).\n Expected:\n" + _infoDRatingHistory + "\n Found:\n" + _existingDRatingHistory);
                }
                HashMap<String, g_2.a> _columnsDAgent = new HashMap<>(8);
                _columnsDAgent.put("id", new g_2.a("id", "INTEGER", true, 1, null, 1));
                _columnsDAgent.put("avatar", new g_2.a("avatar", "TEXT", true, 0, null, 1));
                _columnsDAgent.put("role", new g_2.a("role", "TEXT", true, 0, null, 1));
                _columnsDAgent.put("fullName", new g_2.a("fullName", "TEXT", true, 0, null, 1));
                _columnsDAgent.put("locale", new g_2.a("locale", "TEXT", true, 0, null, 1));
                _columnsDAgent.put("isOnline", new g_2.a("isOnline", "INTEGER", true, 0, null, 1));
                _columnsDAgent.put("isDisabled", new g_2.a("isDisabled", "INTEGER", true, 0, null, 1));
                _columnsDAgent.put("isVisible", new g_2.a("isVisible", "INTEGER", true, 0, null, 1));
                HashSet<g_2.b> _foreignKeysDAgent = new HashSet<>(0);
                HashSet<g_2.d> _indicesDAgent = new HashSet<>(0);
                androidx.room.d1.g_2 _infoDAgent = new androidx.room.d1.g_2("DAgent", _columnsDAgent, _foreignKeysDAgent, _indicesDAgent);
                androidx.room.d1.g_2 _existingDAgent = androidx.room.d1.g_2.a(_db, "DAgent");
                if (!_infoDAgent.equals(_existingDAgent)) {
                    return new u0.b(false, "DAgent(com.synevik.library.repository.storage.database.models.chat.agents.DAgent).\n Expected:\n" + _infoDAgent + "\n Found:\n" + _existingDAgent);
                }
                HashMap<String, g_2.a> _columnsDDraftMessage = new HashMap<>(3);
                _columnsDDraftMessage.put("chatId", new g_2.a("chatId", "INTEGER", true, 1, null, 1));
                // text is the only nullable column, matching the TEXT column declared without NOT
                // NULL.
                _columnsDDraftMessage.put("text", new g_2.a("text", "TEXT", false, 0, null, 1));
                _columnsDDraftMessage.put("timestamp", new g_2.a("timestamp", "INTEGER", true, 0, null, 1));
                HashSet<g_2.b> _foreignKeysDDraftMessage = new HashSet<>(0);
                HashSet<g_2.d> _indicesDDraftMessage = new HashSet<>(0);
                androidx.room.d1.g_2 _infoDDraftMessage = new androidx.room.d1.g_2("DDraftMessage", _columnsDDraftMessage, _foreignKeysDDraftMessage, _indicesDDraftMessage);
                androidx.room.d1.g_2 _existingDDraftMessage = androidx.room.d1.g_2.a(_db, "DDraftMessage");
                if (!_infoDDraftMessage.equals(_existingDDraftMessage)) {
                    return new u0.b(false, "DDraftMessage(com.synevik.library.repository.storage.database.models.chat.draft.DDraftMessage).\n Expected:\n" + _infoDDraftMessage + "\n Found:\n" + _existingDDraftMessage);
                }
                return new u0.b(true, null);
            }
        }, "eba3890e1e522a08832abce0f44d7ff0", "cbc5370270587f39bfb338aec45637ca");
        // The file name and open callback from config are applied here; the factory in config then
        // creates the actual SQLite helper.
        g.w.a.c.b.a _builder = g.w.a.c.b.a(config.b);
        _builder.c(config.c);
        _builder.b(_openCallback);
        g.w.a.c.b _sqliteConfig = _builder.a();
        return config.a.a(_sqliteConfig);
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> m() {
        HashMap<Class<?>, List<Class<?>>> hashMap = new HashMap<>();
        // Both ChatDao and MessageDao map to implementations with other names, while AgentDao has
        // no accessor on this class but still gets an entry.
        hashMap.put(ChatDao.class, RatingHistoryDaoImpl.getRequiredConverters());
        hashMap.put(AgentDao.class, AgentDaoImpl.getRequiredConverters());
        hashMap.put(MessageDao.class, DraftMessageDaoImpl.getRequiredConverters());
        return hashMap;
    }
}
