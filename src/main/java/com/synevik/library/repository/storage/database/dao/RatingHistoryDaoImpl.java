package com.synevik.library.repository.storage.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.b0;
import androidx.room.g0;
import androidx.room.s0;
import androidx.room.v0;
import androidx.room.z0;

import com.synevik.library.repository.storage.database.entity.rating.history.RatingHistoryEntity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO for DRatingHistory. The reads match on article and customer together and take only the first
 * matching row.
 */
public final class RatingHistoryDaoImpl implements ChatDao {
    private final s0 database;
    private final g0<RatingHistoryEntity> insertAdapter;

    public RatingHistoryDaoImpl(final s0 __db) {
        this.database = __db;
        this.insertAdapter = new g0<RatingHistoryEntity>(__db) {
            @Override
            public void g(g.w.a.f_2 stmt, RatingHistoryEntity value) {
                stmt.p(1, value.getId());
                stmt.p(2, value.getArticle());
                stmt.p(3, value.getType());
                stmt.p(4, value.getCustomer());
            }

            @Override
            public String d() {
                // Rows are keyed by id only, so two entries with the same article and customer but
                // different ids are both stored.
                return "INSERT OR REPLACE INTO `DRatingHistory` (`id`,`article`,`type`,`customer`) VALUES (?,?,?,?)";
            }
        };
        // The delete statement is created but never stored or used
        new z0(__db) {
            @Override
            public String d() {
                return "DELETE FROM DRatingHistory  WHERE customer = ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object insert(final RatingHistoryEntity ratingHistory, s.g0.d<? super s.b0> continuation) {
        return b0.b(this.database, true, new Callable<s.b0>() {
            @Override
            public s.b0 call() throws Exception {
                s.b0 unit;
                // The insert runs inside its own transaction; an exception in the adapter skips
                // the success mark and the write rolls back.
                RatingHistoryDaoImpl.this.database.c();
                try {
                    RatingHistoryDaoImpl.this.insertAdapter.h(ratingHistory);
                    RatingHistoryDaoImpl.this.database.B();
                    unit = s.b0.a;
                    return unit;
                } finally {
                    RatingHistoryDaoImpl.this.database.g();
                }
            }
        }, continuation);
    }

    @Override
    public Object getChat(int article, int customer, s.g0.d<? super RatingHistoryEntity> continuation) {
        v0 _statement = v0.d("SELECT * FROM DRatingHistory WHERE article = ? AND customer = ? LIMIT 1", 2);
        _statement.p(1, article);
        _statement.p(2, customer);
        CancellationSignal _cancellationSignal = androidx.room.d1.c.a();
        return b0.a(this.database, false, _cancellationSignal, new Callable<RatingHistoryEntity>() {
            @Override
            public RatingHistoryEntity call() throws Exception {
                RatingHistoryEntity _result = null;
                Cursor _cursor = androidx.room.d1.c.c(RatingHistoryDaoImpl.this.database, _statement, false, null);
                try {
                    int _cursorIndexOfId = androidx.room.d1.b.e(_cursor, "id");
                    int _cursorIndexOfArticle = androidx.room.d1.b.e(_cursor, "article");
                    int _cursorIndexOfType = androidx.room.d1.b.e(_cursor, "type");
                    int _cursorIndexOfCustomer = androidx.room.d1.b.e(_cursor, "customer");
                    if (_cursor.moveToFirst()) {
                        int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        int _tmpArticle = _cursor.getInt(_cursorIndexOfArticle);
                        int _tmpType = _cursor.getInt(_cursorIndexOfType);
                        int _tmpCustomer = _cursor.getInt(_cursorIndexOfCustomer);
                        // Returns null when no row matches the article and customer pair.
                        _result = new RatingHistoryEntity(_tmpId, _tmpArticle, _tmpType, _tmpCustomer);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.h();
                }
            }
        }, continuation);
    }

    @Override
    public Object countChats(int article, int customer, s.g0.d<? super Integer> continuation) {
        // Despite its name this returns the id of one matching row, not a count, because of LIMIT
        // 1.
        v0 _statement = v0.d("SELECT id FROM DRatingHistory WHERE article = ? AND customer = ? LIMIT 1", 2);
        _statement.p(1, article);
        _statement.p(2, customer);
        CancellationSignal _cancellationSignal = androidx.room.d1.c.a();
        return b0.a(this.database, false, _cancellationSignal, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                Integer _result = null;
                Cursor _cursor = androidx.room.d1.c.c(RatingHistoryDaoImpl.this.database, _statement, false, null);
                try {
                    // The result is null when no row matches, so callers must treat null as "none"
                    // rather than expect 0.
                    if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
                        _result = Integer.valueOf(_cursor.getInt(0));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.h();
                }
            }
        }, continuation);
    }
}
