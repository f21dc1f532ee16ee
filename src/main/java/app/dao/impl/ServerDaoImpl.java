package app.dao.impl;

import java.util.concurrent.atomic.AtomicBoolean;

import app.model.ServerModel;
import k.x.l_2;
import k.z.a.f.f_2;

/**
 * A class that manages the database queries for the ServerModel
 */
public final class ServerDaoImpl implements ServerTableDao {
    public final k.x.f_2 __db;
    public final k.x.b<ServerModel> __insertionAdapterOfServer;
    public final l_2 __preparedStmtOfDeleteAll;

    public ServerDaoImpl(k.x.f_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfServer = new k.x.b<ServerModel>(__db) {
            @Override
            public String b() {
                // INSERT OR REPLACE overwrites a row that collides on a unique key instead of
                // failing. The nine placeholders are filled by position in d, so the column order
                // here and the bind order there must change together.
                return "INSERT OR REPLACE INTO `server` (`server_name`,`server_ip`,`server_score`,`server_ping`,`country_name_long`,`country_name_short`,`server_users_number`,`server_speed`,`ovpn_config_base64`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void d (f_2 stmt, final ServerModel value) {
                if (value.serverName == null) {
                    stmt.e.bindNull(1);
                } else {
                    stmt.e.bindString(1, value.serverName);
                }
                if (value.serverIp == null) {
                    stmt.e.bindNull(2);
                } else {
                    stmt.e.bindString(2, value.serverIp);
                }
                stmt.e.bindLong(3, value.serverScore);
                if (value.serverPing == null) {
                    stmt.e.bindNull(4);
                } else {
                    stmt.e.bindString(4, value.serverPing);
                }
                if (value.countryNameLong == null) {
                    stmt.e.bindNull(5);
                } else {
                    stmt.e.bindString(5, value.countryNameLong);
                }
                if (value.countryNameShort == null) {
                    stmt.e.bindNull(6);
                } else {
                    stmt.e.bindString(6, value.countryNameShort);
                }
                if (value.serverUsersNumber == null) {
                    stmt.e.bindNull(7);
                } else {
                    stmt.e.bindString(7, value.serverUsersNumber);
                }
                if (value.serverSpeed == null) {
                    stmt.e.bindNull(8);
                } else {
                    stmt.e.bindString(8, value.serverSpeed);
                }
                if (value.ovpnConfigBase64 == null) {
                    stmt.e.bindNull(9);
                } else {
                    stmt.e.bindString(9, value.ovpnConfigBase64);
                }
            }
        };
        new AtomicBoolean(false);
        this.__preparedStmtOfDeleteAll = new l_2(__db) {
            @Override
            public String b() {
                return "DELETE FROM server";
            }
        };
        new AtomicBoolean(false);
    }

    /**
     * Deletes every row of the server table. The statement runs between __db.c() and __db.g(), and
     * __db.l() is reached only if the statement did not throw. g() runs on both the success and
     * the failure path.
     */
    public void deleteAll() {
        __db.b();
        f_2 _stmt = __preparedStmtOfDeleteAll.a();
        __db.c();
        try {
            _stmt.a();
            __db.l();
        } catch (Throwable e) {
            __db.g();
            __preparedStmtOfDeleteAll.c(_stmt);
            throw e;
        }
        __db.g();
        // Mark the shared statement as free again
        if (_stmt == __preparedStmtOfDeleteAll.c) {
            __preparedStmtOfDeleteAll.a_4.set(false);
        }
    }
}
