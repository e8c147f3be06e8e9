/*
 * Reads and writes DDraftMessage rows, keyed by chatId, for the MessageDao interface. Writes go
 * through adapters created in the constructor and run inside a transaction via
 * CoroutinesRoom.execute. getById runs once as a suspend query, while observeAll returns LiveData
 * that the database's invalidation tracker re-queries whenever DDraftMessage changes. Both read
 * paths map a row to DraftMessageEntity in the same way, with text as the only nullable field.
 */
package com.synevik.library.repository.storage.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.synevik.library.repository.storage.database.entity.chat.draft.DraftMessageEntity;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class DraftMessageDaoImpl implements MessageDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<DraftMessageEntity> insertAdapter;
    private final EntityDeletionOrUpdateAdapter<DraftMessageEntity> deleteAdapter;

    public DraftMessageDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        this.insertAdapter = new EntityInsertionAdapter<DraftMessageEntity>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, DraftMessageEntity value) {
                // Positions 1 to 3 follow the column list in createQuery.
                stmt.bindLong(1, value.getChatId());
                // The text column is nullable, so a null text is stored as NULL.
                if (value.getText() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getText());
                }
                stmt.bindLong(3, value.getTimestamp());
            }

            @Override
            public String createQuery() {
                // Keyed on chatId, so each chat keeps at most one draft; inserting again for the
                // same chatId replaces its text and timestamp.
                return "INSERT OR REPLACE INTO `DDraftMessage` (`chatId`,`text`,`timestamp`) VALUES (?,?,?)";
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<DraftMessageEntity>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, DraftMessageEntity value) {
                // Only chatId is bound; the text and timestamp of the passed entity play no part
                // in the match.
                stmt.bindLong(1, value.getChatId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `DDraftMessage` WHERE `chatId` = ?";
            }
        };
        // The update adapter is created but never stored or used
        new EntityDeletionOrUpdateAdapter<DraftMessageEntity>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, DraftMessageEntity value) {
                stmt.bindLong(1, value.getChatId());
                if (value.getText() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getText());
                }
                stmt.bindLong(3, value.getTimestamp());
                stmt.bindLong(4, value.getChatId());
            }

            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `DDraftMessage` SET `chatId` = ?,`text` = ?,`timestamp` = ? WHERE `chatId` = ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object getById(int chatId, Continuation<? super DraftMessageEntity> continuation) {
        // RoomSQLiteQuery.acquire takes a pooled statement sized for one argument; it has to be
        // released after use, which the finally block below does.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DDraftMessage WHERE chatId = ? LIMIT 1", 1);
        _statement.bindLong(1, chatId);
        // The signal lets a cancelled calling coroutine cancel the running query.
        CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // false because a single read needs no transaction.
        return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable<DraftMessageEntity>() {
            @Override
            public DraftMessageEntity call() throws Exception {
                DraftMessageEntity _result = null;
                Cursor _cursor = DBUtil.query(DraftMessageDaoImpl.this.database, _statement, false, null);
                try {
                    // Columns are looked up by name with getColumnIndexOrThrow, so a missing
                    // column throws instead of reading the wrong index.
                    int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
                    int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
                    int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    // When no row matches, _result stays null, so the caller receives null for a
                    // chat with no draft.
                    if (_cursor.moveToFirst()) {
                        int _tmpChatId = _cursor.getInt(_cursorIndexOfChatId);
                        String _tmpText = _cursor.isNull(_cursorIndexOfText) ? null : _cursor.getString(_cursorIndexOfText);
                        long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        _result = new DraftMessageEntity(_tmpChatId, _tmpText, _tmpTimestamp);
                    }
                    return _result;
                } finally {
                    // Both steps run even if the mapping throws, so the cursor is closed and the
                    // pooled statement is returned in every case.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object delete(final DraftMessageEntity draftMessage, Continuation<? super Unit> continuation) {
        // true runs the delete as a transaction; the begin/end pair in the body rolls it back if
        // handle throws.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                DraftMessageDaoImpl.this.database.beginTransaction();
                try {
                    DraftMessageDaoImpl.this.deleteAdapter.handle(draftMessage);
                    DraftMessageDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    DraftMessageDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object insert(final DraftMessageEntity draftMessage, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                DraftMessageDaoImpl.this.database.beginTransaction();
                try {
                    // setTransactionSuccessful is reached only when the insert succeeds, so the
                    // replace is committed only then.
                    DraftMessageDaoImpl.this.insertAdapter.insert(draftMessage);
                    DraftMessageDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    DraftMessageDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public LiveData<DraftMessageEntity> observeAll() {
        // Picks the draft with the greatest timestamp across all chats; with drafts (chatId 3,
        // timestamp 100) and (chatId 5, timestamp 250) the LiveData holds chat 5's draft, and it
        // holds null once the table is empty.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DDraftMessage ORDER BY timestamp DESC LIMIT 1", 0);
        // The callable runs again each time the tracker reports DDraftMessage as changed; false
        // means the read is not wrapped in a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"DDraftMessage"}, false, new Callable<DraftMessageEntity>() {
            @Override
            public DraftMessageEntity call() throws Exception {
                DraftMessageEntity _result = null;
                Cursor _cursor = DBUtil.query(DraftMessageDaoImpl.this.database, _statement, false, null);
                try {
                    int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
                    int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
                    int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
                    if (_cursor.moveToFirst()) {
                        int _tmpChatId = _cursor.getInt(_cursorIndexOfChatId);
                        String _tmpText = _cursor.isNull(_cursorIndexOfText) ? null : _cursor.getString(_cursorIndexOfText);
                        long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        _result = new DraftMessageEntity(_tmpChatId, _tmpText, _tmpTimestamp);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here, unlike in getById, because the same
                    // statement serves the next re-query.
                    _cursor.close();
                }
            }

            // The statement is reused on every change and released only with this callable
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
