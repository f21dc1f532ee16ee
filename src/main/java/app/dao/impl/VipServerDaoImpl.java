/*
 * Gives the vip_server table its writes and reads on top of one RoomDatabase. The constructor
 * prepares an insert adapter that binds the nine VipServerModel fields by position, and a shared
 * delete-all statement. The read methods acquire a fresh RoomSQLiteQuery each time and hand a
 * row-mapping Callable to RxRoom.createSingle, so the query runs when the Single is evaluated.
 * getAllVipServers and getVipServers run the same SQL and produce the same list, one through
 * VipServerListQuery and one through an inline Callable.
 */
package app.dao.impl;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.VipServerModel;

import io.reactivex.Single;

/**
 * Row access for the vip_server table: a replace-on-conflict insert, delete-all, and a list query
 * passed to RxRoom.createSingle.
 */
public final class VipServerDaoImpl implements VipServerDao {
    /**
     * Read by the query classes in this package through this public field, so they run on the same
     * database.
     */
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<VipServerModel> __insertionAdapterOfVipServer;
    /**
     * One compiled DELETE reused across deleteAll calls. acquire and release must be paired, or
     * later calls compile a fresh statement.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public VipServerDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfVipServer = new EntityInsertionAdapter<VipServerModel>(__db) {
            @Override
            public String createQuery() {
                // INSERT OR REPLACE overwrites a conflicting row instead of rejecting it. These
                // mixed-case column names must match the names read back in getVipServers and the
                // query classes. The placeholder order is the bind order in bind().
                return "INSERT OR REPLACE INTO `vip_server` (`Id`,`User`,`Pass`,`IP`,`CountryShort`,`Country`,`Ping`,`Speed`,`OpenVPN_ConfigData_Base64`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            // Positions 1 to 9 follow the column list in createQuery. A field bound to the wrong
            // position is stored under the wrong column without any error, since all nine are
            // text.
            @Override
            public void bind(SupportSQLiteStatement stmt, VipServerModel value) {
                // bindString does not accept null, so each nullable field goes through bindNull
                // instead. For example, a null id is stored as SQL NULL.
                if (value.id == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.id);
                }
                if (value.user == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.user);
                }
                if (value.pass == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.pass);
                }
                if (value.ip == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.ip);
                }
                if (value.countryShort == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.countryShort);
                }
                if (value.countryName == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.countryName);
                }
                if (value.ping == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.ping);
                }
                if (value.speed == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.speed);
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
                return "DELETE FROM vip_server";
            }
        };
    }

    /**
     * Empties vip_server. The transaction is marked successful only when the statement ran without
     * throwing, and it is ended on both outcomes.
     */
    public void deleteAll() {
        // Throws if the current thread holds a suspending transaction, since this method opens its
        // own blocking one.
        __db.assertNotSuspendingTransaction();
        // Takes the shared compiled statement, or a new one if another caller currently holds it.
        SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            // Reached only if the delete returned normally. Without it, endTransaction would roll
            // the delete back.
            __db.setTransactionSuccessful();
        } catch (Throwable e) {
            // The lines after the try are skipped when it throws. The failure path therefore ends
            // the transaction and frees the statement itself before rethrowing the original error
            // unchanged.
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
            throw e;
        }
        __db.endTransaction();
        // Mark the shared statement as free again
        __preparedStmtOfDeleteAll.release(_stmt);
    }

    /**
     * Each call acquires its own statement, which is released when the VipServerListQuery holding
     * it is finalized.
     */
    public Single<List<VipServerModel>> getAllVipServers() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from vip_server", 0);
        return RxRoom.createSingle(new VipServerListQuery(this, _statement));
    }

    /**
     * The VIP server with this Id; an unknown Id ends the Single with EmptyResultSetException.
     */
    public Single<VipServerModel> getFirstVipServer(String id) {
        // The 1 declares one bind argument, matching the single ? in the SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from vip_server where Id = ?", 1);
        // Argument indexes start at 1. The id is bound as a parameter, not concatenated into the
        // SQL.
        _statement.bindString(1, id);
        return RxRoom.createSingle(new FirstVipServerQuery(this, _statement));
    }

    public Single<List<VipServerModel>> getVipServers() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from vip_server", 0);
        return RxRoom.createSingle(new Callable<List<VipServerModel>>() {
            @Override
            public List<VipServerModel> call() throws Exception {
                // __db is the outer instance's field. _statement is captured from the enclosing
                // method, which is why it is final.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
                    final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "User");
                    final int _cursorIndexOfPass = CursorUtil.getColumnIndexOrThrow(_cursor, "Pass");
                    final int _cursorIndexOfIP = CursorUtil.getColumnIndexOrThrow(_cursor, "IP");
                    final int _cursorIndexOfCountryShort = CursorUtil.getColumnIndexOrThrow(_cursor, "CountryShort");
                    final int _cursorIndexOfCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "Country");
                    final int _cursorIndexOfPing = CursorUtil.getColumnIndexOrThrow(_cursor, "Ping");
                    final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "Speed");
                    // These names are looked up as given, so they must match the column names in
                    // createQuery. A mismatch throws before any row is read.
                    final int _cursorIndexOfOpenVPNConfigDataBase64 = CursorUtil.getColumnIndexOrThrow(_cursor,
                            "OpenVPN_ConfigData_Base64");
                    // Presized to the row count. No rows gives an empty list, not the
                    // EmptyResultSetException that getFirstVipServer produces.
                    final List<VipServerModel> _result = new ArrayList<VipServerModel>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final VipServerModel _item;
                        final String _tmpId;
                        _tmpId = _cursor.getString(_cursorIndexOfId);
                        final String _tmpUser;
                        _tmpUser = _cursor.getString(_cursorIndexOfUser);
                        final String _tmpPass;
                        _tmpPass = _cursor.getString(_cursorIndexOfPass);
                        final String _tmpIp;
                        _tmpIp = _cursor.getString(_cursorIndexOfIP);
                        final String _tmpCountryShort;
                        _tmpCountryShort = _cursor.getString(_cursorIndexOfCountryShort);
                        final String _tmpCountryName;
                        _tmpCountryName = _cursor.getString(_cursorIndexOfCountryName);
                        final String _tmpPing;
                        _tmpPing = _cursor.getString(_cursorIndexOfPing);
                        final String _tmpSpeed;
                        _tmpSpeed = _cursor.getString(_cursorIndexOfSpeed);
                        final String _tmpOvpnConfigBase64;
                        _tmpOvpnConfigBase64 = _cursor.getString(_cursorIndexOfOpenVPNConfigDataBase64);
                        // Constructor order is id, user, pass, ip, country short, country name,
                        // ping, speed, config, the same order as the insert columns.
                        _item = new VipServerModel(_tmpId, _tmpUser, _tmpPass, _tmpIp, _tmpCountryShort, _tmpCountryName, _tmpPing, _tmpSpeed, _tmpOvpnConfigBase64);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closed on success and on failure. The statement itself lives on until the
                    // Callable is finalized.
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }
}
