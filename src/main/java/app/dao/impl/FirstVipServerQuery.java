package app.dao.impl;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;

import java.util.concurrent.Callable;

import app.model.VipServerModel;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * Builds a VipServerModel from the first result row only, and later rows are ignored. release() is
 * called on the statement only when this object is finalized.
 */
public class FirstVipServerQuery implements Callable<VipServerModel> {
    public final VipServerDaoImpl vipServerDao;
    public final RoomSQLiteQuery statement;

    public FirstVipServerQuery(VipServerDaoImpl vipServerDao, RoomSQLiteQuery statement) {
        this.vipServerDao = vipServerDao;
        this.statement = statement;
    }

    public VipServerModel call() throws Exception {
        VipServerModel vipServerModel = null;
        Cursor cursor = DBUtil.query(vipServerDao.__db, statement, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Id");
            int userIndex = CursorUtil.getColumnIndexOrThrow(cursor, "User");
            int passIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Pass");
            int ipIndex = CursorUtil.getColumnIndexOrThrow(cursor, "IP");
            int countryShortIndex = CursorUtil.getColumnIndexOrThrow(cursor, "CountryShort");
            int countryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Country");
            int pingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Ping");
            int speedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Speed");
            int configIndex = CursorUtil.getColumnIndexOrThrow(cursor, "OpenVPN_ConfigData_Base64");
            if (cursor.moveToFirst()) {
                vipServerModel = new VipServerModel(cursor.getString(idIndex), cursor.getString(userIndex), cursor.getString(passIndex), cursor.getString(ipIndex), cursor.getString(countryShortIndex), cursor.getString(countryIndex), cursor.getString(pingIndex), cursor.getString(speedIndex), cursor.getString(configIndex));
            }
            // An empty result is never returned as null. It raises EmptyResultSetException with
            // the query's SQL in the message, and the finally block still closes the cursor.
            if (vipServerModel == null) {
                throw new EmptyResultSetException("Query returned empty result set: " + statement.getSql());
            }
        } finally {
            cursor.close();
        }
        return vipServerModel;
    }

    @Override
    public void finalize() {
        statement.release();
    }
}
