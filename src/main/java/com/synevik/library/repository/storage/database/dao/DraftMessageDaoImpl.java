package com.synevik.library.repository.storage.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.b0;
import androidx.room.f0;
import androidx.room.g0;
import androidx.room.s0;
import androidx.room.v0;

import com.synevik.library.repository.storage.database.entity.chat.draft.DraftMessageEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO for drafts, one row per chat; chatId is the primary key, so each chat holds at most one
 * draft.
 */
public final class DraftMessageDaoImpl implements MessageDao {
    private final s0 database;
    private final g0<DraftMessageEntity> insertAdapter;
    private final f0<DraftMessageEntity> deleteAdapter;

    public DraftMessageDaoImpl(final s0 __db) {
        this.database = __db;
        this.insertAdapter = new g0<DraftMessageEntity>(__db) {
            @Override
            public void g(g.w.a.f_2 stmt, DraftMessageEntity value) {
                stmt.p(1, value.getChatId());
                if (value.getText() == null) {
                    stmt.B(2);
                } else {
                    stmt.i(2, value.getText());
                }
                stmt.p(3, value.getTimestamp());
            }

            @Override
            public String d() {
                // INSERT OR REPLACE turns a second insert for the same chatId into an overwrite,
                // so insert also serves as save.
                return "INSERT OR REPLACE INTO `DDraftMessage` (`chatId`,`text`,`timestamp`) VALUES (?,?,?)";
            }
        };
        this.deleteAdapter = new f0<DraftMessageEntity>(__db) {
            @Override
            public void g(g.w.a.f_2 stmt, DraftMessageEntity value) {
                // Delete matches on chatId only; text and timestamp of the passed entity are
                // ignored.
                stmt.p(1, value.getChatId());
            }

            @Override
            public String d() {
                return "DELETE FROM `DDraftMessage` WHERE `chatId` = ?";
            }
        };
        // The update adapter is created but never stored or used
        new f0<DraftMessageEntity>(__db) {
            @Override
            public void g(g.w.a.f_2 stmt, DraftMessageEntity value) {
                stmt.p(1, value.getChatId());
                if (value.getText() == null) {
                    stmt.B(2);
                } else {
                    stmt.i(2, value.getText());
                }
                stmt.p(3, value.getTimestamp());
                stmt.p(4, value.getChatId());
            }

            @Override
            public String d() {
                return "UPDATE OR REPLACE `DDraftMessage` SET `chatId` = ?,`text` = ?,`timestamp` = ? WHERE `chatId` = ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object getById(int chatId, s.g0.d<? super DraftMessageEntity> continuation) {
        // Returns null through the continuation when the chat has no draft.
        v0 _statement = v0.d("SELECT * FROM DDraftMessage WHERE chatId = ? LIMIT 1", 1);
        _statement.p(1, chatId);
        CancellationSignal _cancellationSignal = androidx.room.d1.c.a();
        // The cancellation signal lets the query stop when the calling coroutine is cancelled.
        return b0.a(this.database, false, _cancellationSignal, new Callable<DraftMessageEntity>() {
            @Override
            public DraftMessageEntity call() throws Exception {
                DraftMessageEntity _result = null;
                Cursor _cursor = androidx.room.d1.c.c(DraftMessageDaoImpl.this.database, _statement, false, null);
                try {
                    int _cursorIndexOfChatId = androidx.room.d1.b.e(_cursor, "chatId");
                    int _cursorIndexOfText = androidx.room.d1.b.e(_cursor, "text");
                    int _cursorIndexOfTimestamp = androidx.room.d1.b.e(_cursor, "timestamp");
                    if (_cursor.moveToFirst()) {
                        int _tmpChatId = _cursor.getInt(_cursorIndexOfChatId);
                        String _tmpText = _cursor.isNull(_cursorIndexOfText) ? null : _cursor.getString(_cursorIndexOfText);
                        long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        _result = new DraftMessageEntity(_tmpChatId, _tmpText, _tmpTimestamp);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // The bound statement is released after one use, since each call builds its
                    // own.
                    _statement.h();
                }
            }
        }, continuation);
    }

    @Override
    public Object delete(final DraftMessageEntity draftMessage, s.g0.d<? super s.b0> continuation) {
        return b0.b(this.database, true, new Callable<s.b0>() {
            @Override
            public s.b0 call() throws Exception {
                s.b0 unit;
                // Begin, mark successful, then end in finally. If the adapter throws, end runs
                // without the success mark and the write rolls back.
                DraftMessageDaoImpl.this.database.c();
                try {
                    DraftMessageDaoImpl.this.deleteAdapter.h(draftMessage);
                    DraftMessageDaoImpl.this.database.B();
                    unit = s.b0.a;
                    return unit;
                } finally {
                    DraftMessageDaoImpl.this.database.g();
                }
            }
        }, continuation);
    }

    @Override
    public Object insert(final DraftMessageEntity draftMessage, s.g0.d<? super s.b0> continuation) {
        return b0.b(this.database, true, new Callable<s.b0>() {
            @Override
            public s.b0 call() throws Exception {
                s.b0 unit;
                DraftMessageDaoImpl.this.database.c();
                try {
                    DraftMessageDaoImpl.this.insertAdapter.h(draftMessage);
                    DraftMessageDaoImpl.this.database.B();
                    unit = s.b0.a;
                    return unit;
                } finally {
                    DraftMessageDaoImpl.this.database.g();
                }
            }
        }, continuation);
    }

    @Override
    public LiveData<DraftMessageEntity> observeAll() {
        // Emits only the newest draft across all chats, or null when the table is empty; it reruns
        // whenever DDraftMessage changes.
        final v0 _statement = v0.d("SELECT * FROM DDraftMessage ORDER BY timestamp DESC LIMIT 1", 0);
        return this.database.j().e(new String[]{"DDraftMessage"}, false, new Callable<DraftMessageEntity>() {
            @Override
            public DraftMessageEntity call() throws Exception {
                DraftMessageEntity _result = null;
                Cursor _cursor = androidx.room.d1.c.c(DraftMessageDaoImpl.this.database, _statement, false, null);
                try {
                    int _cursorIndexOfChatId = androidx.room.d1.b.e(_cursor, "chatId");
                    int _cursorIndexOfText = androidx.room.d1.b.e(_cursor, "text");
                    int _cursorIndexOfTimestamp = androidx.room.d1.b.e(_cursor, "timestamp");
                    if (_cursor.moveToFirst()) {
                        int _tmpChatId = _cursor.getInt(_cursorIndexOfChatId);
                        String _tmpText = _cursor.isNull(_cursorIndexOfText) ? null : _cursor.getString(_cursorIndexOfText);
                        long _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                        _result = new DraftMessageEntity(_tmpChatId, _tmpText, _tmpTimestamp);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The statement is reused on every change and released only with this callable
            @Override
            protected void finalize() {
                _statement.h();
            }
        });
    }
}
