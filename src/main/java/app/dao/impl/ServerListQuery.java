package app.dao.impl;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.model.ServerModel;
import k.t.a;
import k.x.h;
import k.x.o.b;

/**
 * Reads every row of the statement's result into a ServerModel, keeping cursor order. The
 * statement is held for this object's lifetime, and g() is called on it only at finalization.
 */
public class ServerListQuery implements Callable<List<ServerModel>> {
    public final ServerDaoImpl serverDao;
    public final h statement;

    public ServerListQuery(ServerDaoImpl serverDao, h statement) {
        this.serverDao = serverDao;
        this.statement = statement;
    }

    public List<ServerModel> call() throws Exception {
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
            // The list is presized to the row count. An empty result gives an empty list, never
            // null.
            ArrayList<ServerModel> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new ServerModel(cursor.getString(nameIndex), cursor.getString(ipIndex), cursor.getLong(scoreIndex), cursor.getString(pingIndex), cursor.getString(countryLongIndex), cursor.getString(countryShortIndex), cursor.getString(usersIndex), cursor.getString(speedIndex), cursor.getString(configIndex)));
            }
            return arrayList;
        } finally {
            // Runs even when a column read throws, so the cursor is never left open.
            cursor.close();
        }
    }

    @Override
    public void finalize() {
        statement.g();
    }
}
