package app.dao.impl;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;

import java.util.concurrent.Callable;

import app.model.ServerModel;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

/**
 * Returns only the first row of the result as a ServerModel, and any later rows are ignored. The
 * statement is released only at finalization.
 */
public class FirstServerQuery implements Callable<ServerModel> {
    public final ServerDaoImpl serverDao;
    public final RoomSQLiteQuery statement;

    public FirstServerQuery(ServerDaoImpl serverDao, RoomSQLiteQuery statement) {
        this.serverDao = serverDao;
        this.statement = statement;
    }

    public ServerModel call() throws Exception {
        ServerModel serverModel = null;
        Cursor cursor = DBUtil.query(serverDao.__db, statement, false, null);
        try {
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_name");
            int ipIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_ip");
            int scoreIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_score");
            int pingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_ping");
            int countryLongIndex = CursorUtil.getColumnIndexOrThrow(cursor, "country_name_long");
            int countryShortIndex = CursorUtil.getColumnIndexOrThrow(cursor, "country_name_short");
            int usersIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_users_number");
            int speedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "server_speed");
            int configIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ovpn_config_base64");
            if (cursor.moveToFirst()) {
                serverModel = new ServerModel(cursor.getString(nameIndex), cursor.getString(ipIndex), cursor.getLong(scoreIndex), cursor.getString(pingIndex), cursor.getString(countryLongIndex), cursor.getString(countryShortIndex), cursor.getString(usersIndex), cursor.getString(speedIndex), cursor.getString(configIndex));
            }
            // With no row there is no model. An empty result is reported as
            // EmptyResultSetException carrying the query's SQL rather than returned as null. The
            // finally block still closes the cursor.
            if (serverModel == null) {
                throw new EmptyResultSetException("Query returned empty result set: " + statement.getSql());
            }
        } finally {
            cursor.close();
        }
        return serverModel;
    }

    @Override
    public void finalize() {
        statement.release();
    }
}
