/*
 * Writes DAgent rows through Room statement adapters that are built once in the constructor and
 * reused for every call. Both insert and delete run their work through CoroutinesRoom.execute with
 * the transaction flag set, and each body opens its own transaction so that a failing statement
 * rolls back.
 */
package com.synevik.library.repository.storage.database.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import androidx.room.CoroutinesRoom;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.synevik.library.repository.storage.database.entity.chat.agent.DAgent;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.Collections;
import java.util.List;

/**
 * DAO for the DAgent table: inserts and deletes agents through the adapters built here.
 */
public final class AgentDaoImpl implements AgentDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<DAgent> insertAdapter;
    private final EntityDeletionOrUpdateAdapter<DAgent> deleteAdapter;

    public AgentDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        this.insertAdapter = new EntityInsertionAdapter<DAgent>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, DAgent value) {
                // Parameter positions follow the column list in createQuery: 1 is id, 2 to 5 are
                // the text columns, 6 to 8 are the flags.
                stmt.bindLong(1, value.getId());
                // A null string is bound as NULL, but the DAgent table declares every text column
                // NOT NULL with no default, so such an agent fails to insert and the transaction
                // rolls back.
                if (value.getAvatar() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAvatar());
                }
                if (value.getRole() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getRole());
                }
                if (value.getFullName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getFullName());
                }
                if (value.getLocale() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getLocale());
                }
                // Booleans are stored as 1 or 0 in INTEGER columns.
                stmt.bindLong(6, value.isOnline() ? 1 : 0);
                stmt.bindLong(7, value.isDisabled() ? 1 : 0);
                stmt.bindLong(8, value.isVisible() ? 1 : 0);
            }

            @Override
            public String createQuery() {
                // OR REPLACE means an agent whose id already exists overwrites that row; inserting
                // id 7 twice leaves one row holding the second agent's values.
                return "INSERT OR REPLACE INTO `DAgent` (`id`,`avatar`,`role`,`fullName`,`locale`,`isOnline`,`isDisabled`,`isVisible`) VALUES (?,?,?,?,?,?,?,?)";
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<DAgent>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, DAgent value) {
                // Only the id is bound, so the other fields of the passed agent play no part in
                // choosing the row to delete.
                stmt.bindLong(1, value.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `DAgent` WHERE `id` = ?";
            }
        };
        new EntityDeletionOrUpdateAdapter<DAgent>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, DAgent value) {
                stmt.bindLong(1, value.getId());
                if (value.getAvatar() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAvatar());
                }
                if (value.getRole() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getRole());
                }
                if (value.getFullName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getFullName());
                }
                if (value.getLocale() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getLocale());
                }
                stmt.bindLong(6, value.isOnline() ? 1 : 0);
                stmt.bindLong(7, value.isDisabled() ? 1 : 0);
                stmt.bindLong(8, value.isVisible() ? 1 : 0);
                stmt.bindLong(9, value.getId());
            }

            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `DAgent` SET `id` = ?,`avatar` = ?,`role` = ?,`fullName` = ?,`locale` = ?,`isOnline` = ?,`isDisabled` = ?,`isVisible` = ? WHERE `id` = ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        // The list is empty because every field maps to a plain SQLite type.
        return Collections.emptyList();
    }

    @Override
    public Object insert(final DAgent agent, Continuation<? super Unit> continuation) {
        // true marks the work as transactional, so Room runs it on its transaction executor.
        return CoroutinesRoom.execute(this.database, true, () -> {
            database.beginTransaction();
            try {
                insertAdapter.insert(agent);
                // Reached only if the insert did not throw; without this call, endTransaction
                // would roll the insert back.
                database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                database.endTransaction();
            }
        }, continuation);
    }

    @Override
    public Object delete(final DAgent agent, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, () -> {
            database.beginTransaction();
            try {
                // handle returns the number of deleted rows, and that number is discarded;
                // deleting an id that is not present is not an error.
                deleteAdapter.handle(agent);
                database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                database.endTransaction();
            }
        }, continuation);
    }
}
