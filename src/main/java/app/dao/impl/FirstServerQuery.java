package app.dao.impl;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;

import java.util.concurrent.Callable;

import app.model.ServerModel;
import k.t.a;
import k.x.h;
import k.x.o.b;

/**
 * Returns only the first row of the result as a ServerModel, and any later rows are ignored. g()
 * is called on the statement only at finalization.
 */
public class FirstServerQuery implements Callable<ServerModel> {
    public final ServerDaoImpl serverDao;
    public final h statement;

    public FirstServerQuery(ServerDaoImpl serverDao, h statement) {
        this.serverDao = serverDao;
        this.statement = statement;
    }

    public ServerModel call() throws Exception {
        ServerModel serverModel = null;
        Cursor cursor = b.b(serverDao.__db, statement, false, null);
        try {
            int nameIndex = a.f(cursor, "server_name");
            int ipIndex = a.f(cursor, "server_ip");
            int scoreIndex = a.f(cursor, "server_score");
            int pingIndex = a.f(cursor, "server_ping");
            int countryLongIndex = a.f(cursor, "country_name_long");
            int countryShortIndex = a.f(cursor, "country_name_short");
            int usersIndex = a.f(cursor, "server_users_number");
            int speedIndex = a.f(cursor, "server_speed");
            int configIndex = a.f(cursor, "ovpn_config_base64");
            if (cursor.moveToFirst()) {
                serverModel = new ServerModel(cursor.getString(nameIndex), cursor.getString(ipIndex), cursor.getLong(scoreIndex), cursor.getString(pingIndex), cursor.getString(countryLongIndex), cursor.getString(countryShortIndex), cursor.getString(usersIndex), cursor.getString(speedIndex), cursor.getString(configIndex));
            }
            // With no row there is no model. An empty result is reported as
            // EmptyResultSetException carrying statement.e rather than returned as null. The
            // finally block still closes the cursor.
            if (serverModel == null) {
                throw new EmptyResultSetException("Query returned empty result set: " + statement.e);
            }
        } finally {
            cursor.close();
        }
        return serverModel;
    }

    @Override
    public void finalize() {
        statement.g();
    }
}
