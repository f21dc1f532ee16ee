package app.dao.impl;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import app.model.VipServerModel;
import k.t.a;
import k.x.h;
import k.x.j_2;
import k.x.l_2;
import k.z.a.f.f_2;

import n.b.w;

/**
 * Row access for the vip_server table: a replace-on-conflict insert, delete-all, and a list query
 * passed to j_2.b.
 */
public final class VipServerDaoImpl implements VipServerDao {
    public final k.x.f_2 __db;
    public final k.x.b<VipServerModel> __insertionAdapterOfVipServer;
    public final l_2 __preparedStmtOfDeleteAll;

    public VipServerDaoImpl(k.x.f_2 __db) {
        this.__db = __db;
        this.__insertionAdapterOfVipServer = new k.x.b<VipServerModel>(__db) {
            @Override
            public String b() {
                // INSERT OR REPLACE overwrites a conflicting row instead of rejecting it. These
                // mixed-case column names must match the names read back in getVipServers and the
                // query classes. The placeholder order is the bind order in d.
                return "INSERT OR REPLACE INTO `vip_server` (`Id`,`User`,`Pass`,`IP`,`CountryShort`,`Country`,`Ping`,`Speed`,`OpenVPN_ConfigData_Base64`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void d(f_2 stmt, VipServerModel value) {
                if (value.id == null) {
                    stmt.e.bindNull(1);
                } else {
                    stmt.e.bindString(1, value.id);
                }
                if (value.user == null) {
                    stmt.e.bindNull(2);
                } else {
                    stmt.e.bindString(2, value.user);
                }
                if (value.pass == null) {
                    stmt.e.bindNull(3);
                } else {
                    stmt.e.bindString(3, value.pass);
                }
                if (value.ip == null) {
                    stmt.e.bindNull(4);
                } else {
                    stmt.e.bindString(4, value.ip);
                }
                if (value.countryShort == null) {
                    stmt.e.bindNull(5);
                } else {
                    stmt.e.bindString(5, value.countryShort);
                }
                if (value.countryName == null) {
                    stmt.e.bindNull(6);
                } else {
                    stmt.e.bindString(6, value.countryName);
                }
                if (value.ping == null) {
                    stmt.e.bindNull(7);
                } else {
                    stmt.e.bindString(7, value.ping);
                }
                if (value.speed == null) {
                    stmt.e.bindNull(8);
                } else {
                    stmt.e.bindString(8, value.speed);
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
                return "DELETE FROM vip_server";
            }
        };
        new AtomicBoolean(false);
    }

    /**
     * Empties vip_server. __db.l() is reached only when the statement ran without throwing, and
     * __db.g() is called on both outcomes.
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

    public w<List<VipServerModel>> getVipServers() {
        // A new statement with zero bound arguments is built on every call to getVipServers.
        final h _statement = h.c("select * from vip_server", 0);
        return j_2.b(new Callable<List<VipServerModel>>() {
            @Override
            public List<VipServerModel> call() throws Exception {
                final Cursor _cursor = k.x.o.b.b(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = a.f(_cursor, "Id");
                    final int _cursorIndexOfUser = a.f(_cursor, "User");
                    final int _cursorIndexOfPass = a.f(_cursor, "Pass");
                    final int _cursorIndexOfIP = a.f(_cursor, "IP");
                    final int _cursorIndexOfCountryShort = a.f(_cursor, "CountryShort");
                    final int _cursorIndexOfCountryName = a.f(_cursor, "Country");
                    final int _cursorIndexOfPing = a.f(_cursor, "Ping");
                    final int _cursorIndexOfSpeed = a.f(_cursor, "Speed");
                    final int _cursorIndexOfOpenVPNConfigDataBase64 = a.f(_cursor,
                            "OpenVPN_ConfigData_Base64");
                    // Presized to the row count. An empty table yields an empty list rather than
                    // null.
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
                        // The values are passed in the same order the insert binds them: id, user,
                        // pass, ip, countryShort, countryName, ping, speed, config.
                        _item = new VipServerModel(_tmpId, _tmpUser, _tmpPass, _tmpIp, _tmpCountryShort, _tmpCountryName, _tmpPing, _tmpSpeed, _tmpOvpnConfigBase64);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closes the cursor even if a read inside the loop throws.
                    _cursor.close();
                }
            }

            @Override
            public void finalize() {
                // The statement is released only when this Callable is finalized, not after each
                // call, so repeated calls reuse it.
                _statement.g();
            }
        });
    }
}
