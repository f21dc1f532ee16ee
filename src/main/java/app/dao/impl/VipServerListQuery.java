/*
 * Maps each row of a prepared vip_server query into a VipServerModel list.
 * VipServerDaoImpl.getAllVipServers creates it with an acquired statement and passes it to
 * RxRoom.createSingle, so the Single's value comes from call(). An empty table yields an empty
 * list. Each call opens and closes its own cursor over the same statement.
 */
package app.dao.impl;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.model.VipServerModel;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * Maps every row of the result to a VipServerModel, in cursor order. The statement lives as long
 * as this object, and release() is called on it only at finalization.
 */
public class VipServerListQuery implements Callable<List<VipServerModel>> {
    public final VipServerDaoImpl vipServerDao;
    /**
     * Query text and arguments are fixed by the creator. This class only reads whatever columns
     * the result has.
     */
    public final RoomSQLiteQuery statement;

    public VipServerListQuery(VipServerDaoImpl vipServerDaoImpl, RoomSQLiteQuery statement) {
        this.vipServerDao = vipServerDaoImpl;
        this.statement = statement;
    }

    public List<VipServerModel> call() throws Exception {
        Cursor cursor = DBUtil.query(vipServerDao.__db, statement, false, null);
        try {
            // Mixed-case names that must match the vip_server insert columns. Each lookup throws
            // if the result lacks that column.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Id");
            int userIndex = CursorUtil.getColumnIndexOrThrow(cursor, "User");
            int passIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Pass");
            int ipIndex = CursorUtil.getColumnIndexOrThrow(cursor, "IP");
            int countryShortIndex = CursorUtil.getColumnIndexOrThrow(cursor, "CountryShort");
            int countryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Country");
            int pingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Ping");
            int speedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "Speed");
            int configIndex = CursorUtil.getColumnIndexOrThrow(cursor, "OpenVPN_ConfigData_Base64");
            // Capacity equals the row count, e.g. 5 rows gives 5, so the list does not grow while
            // filling.
            ArrayList<VipServerModel> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new VipServerModel(cursor.getString(idIndex), cursor.getString(userIndex), cursor.getString(passIndex), cursor.getString(ipIndex), cursor.getString(countryShortIndex), cursor.getString(countryIndex), cursor.getString(pingIndex), cursor.getString(speedIndex), cursor.getString(configIndex)));
            }
            return arrayList;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void finalize() {
        statement.release();
    }
}
