/*
 * Stores and looks up DRatingHistory rows for the ChatDao interface. insert replaces rows by id
 * inside a transaction, while getChat and countChats each run a one-shot read filtered by article
 * and customer and release their pooled statement when done. The table's primary key is id alone,
 * so several rows can share one article and customer pair, and both reads return only the first
 * row SQLite yields.
 */
package com.synevik.library.repository.storage.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.synevik.library.repository.storage.database.entity.rating.history.RatingHistoryEntity;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class RatingHistoryDaoImpl implements ChatDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter<RatingHistoryEntity> insertAdapter;

    public RatingHistoryDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        this.insertAdapter = new EntityInsertionAdapter<RatingHistoryEntity>(__db) {
            @Override
            public void bind(SupportSQLiteStatement stmt, RatingHistoryEntity value) {
                // All four fields are plain integers, so there is no null handling; positions
                // follow the column list in createQuery.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getArticle());
                stmt.bindLong(3, value.getType());
                stmt.bindLong(4, value.getCustomer());
            }

            @Override
            public String createQuery() {
                // A row whose id already exists is overwritten rather than rejected.
                return "INSERT OR REPLACE INTO `DRatingHistory` (`id`,`article`,`type`,`customer`) VALUES (?,?,?,?)";
            }
        };
        // The delete statement is created but never stored or used
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM DRatingHistory  WHERE customer = ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        // The list is empty because every column is a plain INTEGER.
        return Collections.emptyList();
    }

    @Override
    public Object insert(final RatingHistoryEntity ratingHistory, Continuation<? super Unit> continuation) {
        // Runs as a transaction; the begin/end pair in the body rolls the insert back if it
        // throws.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                RatingHistoryDaoImpl.this.database.beginTransaction();
                try {
                    RatingHistoryDaoImpl.this.insertAdapter.insert(ratingHistory);
                    RatingHistoryDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    RatingHistoryDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getChat(int article, int customer, Continuation<? super RatingHistoryEntity> continuation) {
        // Two parameters, bound below in the order article then customer to match the
        // placeholders.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DRatingHistory WHERE article = ? AND customer = ? LIMIT 1", 2);
        _statement.bindLong(1, article);
        _statement.bindLong(2, customer);
        // A cancelled calling coroutine cancels the query through this signal.
        CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable<RatingHistoryEntity>() {
            @Override
            public RatingHistoryEntity call() throws Exception {
                RatingHistoryEntity _result = null;
                Cursor _cursor = DBUtil.query(RatingHistoryDaoImpl.this.database, _statement, false, null);
                try {
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    int _cursorIndexOfArticle = CursorUtil.getColumnIndexOrThrow(_cursor, "article");
                    int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    int _cursorIndexOfCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "customer");
                    // With no ORDER BY, SQLite decides which matching row comes first; when
                    // nothing matches, _result stays null.
                    if (_cursor.moveToFirst()) {
                        int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        int _tmpArticle = _cursor.getInt(_cursorIndexOfArticle);
                        int _tmpType = _cursor.getInt(_cursorIndexOfType);
                        int _tmpCustomer = _cursor.getInt(_cursorIndexOfCustomer);
                        _result = new RatingHistoryEntity(_tmpId, _tmpArticle, _tmpType, _tmpCustomer);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // Released only after the cursor is closed, which returns the statement to the
                    // pool; it must not be used after this.
                    _statement.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object countChats(int article, int customer, Continuation<? super Integer> continuation) {
        // Yields the id of one matching row, or null when nothing matches; with rows (id 4,
        // article 10, customer 2) and (id 9, article 10, customer 2), the call countChats(10, 2)
        // returns 4 or 9, whichever SQLite returns first.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id FROM DRatingHistory WHERE article = ? AND customer = ? LIMIT 1", 2);
        _statement.bindLong(1, article);
        _statement.bindLong(2, customer);
        CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.database, false, _cancellationSignal, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                Integer _result = null;
                Cursor _cursor = DBUtil.query(RatingHistoryDaoImpl.this.database, _statement, false, null);
                try {
                    // Column 0 is id, the only selected column; an empty cursor fails moveToFirst
                    // and leaves the result null rather than 0.
                    if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
                        _result = Integer.valueOf(_cursor.getInt(0));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }
}
