package app.dao.impl;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;

import app.model.ServerModel;
import io.reactivex.Single;

/**
 * A class that manages the database queries for the ServerModel
 */
public final class ServerDaoImpl implements ServerDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<ServerModel> __insertionAdapterOfServer;
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public ServerDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfServer = new EntityInsertionAdapter<ServerModel>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE overwrites a row that collides on a unique key instead of
                // failing. The nine placeholders are filled by position in bind, so the column order
                // here and the bind order there must change together.
                return "INSERT OR REPLACE INTO `server` (`server_name`,`server_ip`,`server_score`,`server_ping`,`country_name_long`,`country_name_short`,`server_users_number`,`server_speed`,`ovpn_config_base64`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind (SupportSQLiteStatement stmt, final ServerModel value) {
                if (value.serverName == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.serverName);
                }
                if (value.serverIp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.serverIp);
                }
                stmt.bindLong(3, value.serverScore);
                if (value.serverPing == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.serverPing);
                }
                if (value.countryNameLong == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.countryNameLong);
                }
                if (value.countryNameShort == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.countryNameShort);
                }
                if (value.serverUsersNumber == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.serverUsersNumber);
                }
                if (value.serverSpeed == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.serverSpeed);
                }
                if (value.ovpnConfigBase64 == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.ovpnConfigBase64);
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM server";
            }
        };
    }

    /**
     * Deletes every row of the server table. The statement runs inside a transaction, which is
     * marked successful only if the statement did not throw. It ends on both the success and
     * the failure path.
     */
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } catch (Throwable e) {
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
            throw e;
        }
        __db.endTransaction();
        // Mark the shared statement as free again
        __preparedStmtOfDeleteAll.release(_stmt);
    }

    public Single<List<ServerModel>> getAllServers() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from server", 0);
        return RxRoom.createSingle(new ServerListFetcher(this, _statement));
    }

    /**
     * All servers, highest server_score first.
     */
    public Single<List<ServerModel>> getAllServerByScore() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from server ORDER BY server_score DESC", 0);
        return RxRoom.createSingle(new ServerListQuery(this, _statement));
    }

    /**
     * The server saved under this name; an unknown name ends the Single with EmptyResultSetException.
     */
    public Single<ServerModel> getFirstServer(String name) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from server where server_name = ?", 1);
        _statement.bindString(1, name);
        return RxRoom.createSingle(new FirstServerQuery(this, _statement));
    }
}
