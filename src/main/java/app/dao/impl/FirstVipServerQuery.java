package app.dao.impl;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;

import java.util.concurrent.Callable;

import app.model.VipServerModel;
import k.t.a;
import k.x.h;
import k.x.o.b;

/**
 * Builds a VipServerModel from the first result row only, and later rows are ignored. g() is
 * called on the statement only when this object is finalized.
 */
public class FirstVipServerQuery implements Callable<VipServerModel> {
    public final VipServerDaoImpl vipServerDao;
    public final h statement;

    public FirstVipServerQuery(VipServerDaoImpl vipServerDao, h statement) {
        this.vipServerDao = vipServerDao;
        this.statement = statement;
    }

    public VipServerModel call() throws Exception {
        VipServerModel vipServerModel = null;
        Cursor cursor = b.b(vipServerDao.__db, statement, false, null);
        try {
            int idIndex = a.f(cursor, "Id");
            int userIndex = a.f(cursor, "User");
            int passIndex = a.f(cursor, "Pass");
            int ipIndex = a.f(cursor, "IP");
            int countryShortIndex = a.f(cursor, "CountryShort");
            int countryIndex = a.f(cursor, "Country");
            int pingIndex = a.f(cursor, "Ping");
            int speedIndex = a.f(cursor, "Speed");
            int configIndex = a.f(cursor, "OpenVPN_ConfigData_Base64");
            if (cursor.moveToFirst()) {
                vipServerModel = new VipServerModel(cursor.getString(idIndex), cursor.getString(userIndex), cursor.getString(passIndex), cursor.getString(ipIndex), cursor.getString(countryShortIndex), cursor.getString(countryIndex), cursor.getString(pingIndex), cursor.getString(speedIndex), cursor.getString(configIndex));
            }
            // An empty result is never returned as null. It raises EmptyResultSetException with
            // statement.e in the message, and the finally block still closes the cursor.
            if (vipServerModel == null) {
                throw new EmptyResultSetException("Query returned empty result set: " + statement.e);
            }
        } finally {
            cursor.close();
        }
        return vipServerModel;
    }

    @Override
    public void finalize() {
        statement.g();
    }
}
