/*
 * Runs one prepared query against the server table and maps each row of the result into a
 * ServerModel list. ServerDaoImpl.getAllServers builds one with an acquired statement and passes
 * it to RxRoom.createSingle, whose Single gets its value from call(). Each call opens and closes
 * its own cursor, while the statement is shared by all calls.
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
 * Turns each result row into a ServerModel, in cursor order. The statement stays with this object,
 * and release() is called on it only when the object is finalized.
 */
public class ServerListFetcher implements Callable<List<ServerModel>> {
    public final ServerDaoImpl serverDao;
    public final RoomSQLiteQuery statement;

    public ServerListFetcher(ServerDaoImpl serverDao, RoomSQLiteQuery statement) {
        this.serverDao = serverDao;
        this.statement = statement;
    }

    public List<ServerModel> call() throws Exception {
        // null means no cancellation signal is passed.
        Cursor cursor = DBUtil.query(serverDao.__db, statement, false, null);
        try {
            // Columns are found by name, not position, so a missing or renamed column throws here
            // before any row is read.
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_name");
            int ipIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_ip");
            int scoreIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_score");
            int pingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_ping");
            int countryLongIndex = CursorUtil.getColumnIndexOrThrow(cursor, "country_name_long");
            int countryShortIndex = CursorUtil.getColumnIndexOrThrow(cursor, "country_name_short");
            int usersIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_users_number");
            int speedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_speed");
            int configIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ovpn_config_base64");
            // Sized to the row count, e.g. 12 rows gives capacity 12. With zero rows the loop is
            // never entered and an empty list is returned, not an error.
            ArrayList<ServerModel> arrayList = new ArrayList<>(cursor.getCount());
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
