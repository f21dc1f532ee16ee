/*
 * Maps each row of a prepared server query into a ServerModel list for
 * ServerDaoImpl.getAllServerByScore, which wraps it in RxRoom.createSingle so the Single's value
 * comes from call(). Row order is whatever the statement's SQL gives. With ORDER BY server_score
 * DESC, stored scores 40, 90 and 75 come back as 90, 75, 40.
 */
package app.dao.impl;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.model.ServerModel;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * Reads every row of the statement's result into a ServerModel, keeping cursor order. The
 * statement is held for this object's lifetime, and release() is called on it only at finalization.
 */
public class ServerListQuery implements Callable<List<ServerModel>> {
    public final ServerDaoImpl serverDao;
    public final RoomSQLiteQuery statement;

    public ServerListQuery(ServerDaoImpl serverDao, RoomSQLiteQuery statement) {
        this.serverDao = serverDao;
        this.statement = statement;
    }

    public List<ServerModel> call() throws Exception {
        // Each call re-runs the same bound statement against the owning DAO's database.
        Cursor cursor = DBUtil.query(serverDao.__db, statement, false, null);
        try {
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_name");
            int ipIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_ip");
            // server_score is the one column read with getLong. The other eight are read as
            // strings and come back null for NULL values.
            int scoreIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_score");
            int pingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_ping");
            int countryLongIndex = CursorUtil.getColumnIndexOrThrow(cursor, "country_name_long");
            int countryShortIndex = CursorUtil.getColumnIndexOrThrow(cursor, "country_name_short");
            int usersIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_users_number");
            int speedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_speed");
            int configIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ovpn_config_base64");
            ArrayList<ServerModel> arrayList = new ArrayList<>(cursor.getCount());
            // moveToNext starts before the first row, so each row is visited once. An empty result
            // yields an empty list rather than an exception.
            while (cursor.moveToNext()) {
                arrayList.add(new ServerModel(cursor.getString(nameIndex), cursor.getString(ipIndex), cursor.getLong(scoreIndex), cursor.getString(pingIndex), cursor.getString(countryLongIndex), cursor.getString(countryShortIndex), cursor.getString(usersIndex), cursor.getString(speedIndex), cursor.getString(configIndex)));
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
