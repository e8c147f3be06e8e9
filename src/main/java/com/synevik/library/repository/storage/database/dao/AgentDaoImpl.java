package com.synevik.library.repository.storage.database.dao;

import androidx.room.f0;
import androidx.room.g0;
import androidx.room.s0;

import com.synevik.library.repository.storage.database.agent.Agent;

import java.util.Collections;
import java.util.List;

/**
 * DAO for the DAgent table. Only adapters are built here, and none is kept, so no method of this
 * class touches the database.
 */
public final class AgentDaoImpl implements AgentDao {
    public AgentDaoImpl(final s0 __db) {
        // The adapters are created but never stored or used
        new g0<Agent>(__db) {
            @Override
            public void g(g.w.a.f_2 stmt, Agent value) {
                stmt.p(1, value.getId());
                if (value.getAvatar() == null) {
                    // The avatar, role, fullName and locale columns are NOT NULL. Binding null
                    // here makes the insert fail with a constraint error instead of storing an
                    // empty value.
                    stmt.B(2);
                } else {
                    stmt.i(2, value.getAvatar());
                }
                if (value.getRole() == null) {
                    stmt.B(3);
                } else {
                    stmt.i(3, value.getRole());
                }
                if (value.getFullName() == null) {
                    stmt.B(4);
                } else {
                    stmt.i(4, value.getFullName());
                }
                if (value.getLocale() == null) {
                    stmt.B(5);
                } else {
                    stmt.i(5, value.getLocale());
                }
                // Booleans are stored as 0 or 1 in INTEGER columns.
                stmt.p(6, value.isOnline() ? 1 : 0);
                stmt.p(7, value.isDisabled() ? 1 : 0);
                stmt.p(8, value.isVisible() ? 1 : 0);
            }

            @Override
            public String d() {
                return "INSERT OR REPLACE INTO `DAgent` (`id`,`avatar`,`role`,`fullName`,`locale`,`isOnline`,`isDisabled`,`isVisible`) VALUES (?,?,?,?,?,?,?,?)";
            }
        };
        new f0<Agent>(__db) {
            @Override
            public void g(g.w.a.f_2 stmt, Agent value) {
                stmt.p(1, value.getId());
            }

            @Override
            public String d() {
                return "DELETE FROM `DAgent` WHERE `id` = ?";
            }
        };
        new f0<Agent>(__db) {
            @Override
            public void g(g.w.a.f_2 stmt, Agent value) {
                stmt.p(1, value.getId());
                if (value.getAvatar() == null) {
                    stmt.B(2);
                } else {
                    stmt.i(2, value.getAvatar());
                }
                if (value.getRole() == null) {
                    stmt.B(3);
                } else {
                    stmt.i(3, value.getRole());
                }
                if (value.getFullName() == null) {
                    stmt.B(4);
                } else {
                    stmt.i(4, value.getFullName());
                }
                if (value.getLocale() == null) {
                    stmt.B(5);
                } else {
                    stmt.i(5, value.getLocale());
                }
                stmt.p(6, value.isOnline() ? 1 : 0);
                stmt.p(7, value.isDisabled() ? 1 : 0);
                stmt.p(8, value.isVisible() ? 1 : 0);
                // Parameter 9 is the WHERE id, so the old id and the new id are both taken from
                // the same object, which means an update can never move a row to another id.
                stmt.p(9, value.getId());
            }

            @Override
            public String d() {
                return "UPDATE OR REPLACE `DAgent` SET `id` = ?,`avatar` = ?,`role` = ?,`fullName` = ?,`locale` = ?,`isOnline` = ?,`isDisabled` = ?,`isVisible` = ? WHERE `id` = ?";
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
