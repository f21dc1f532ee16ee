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
 * Turns each result row into a ServerModel, in cursor order. The statement stays with this object,
 * and g() is called on it only when the object is finalized.
 */
public class ServerListFetcher implements Callable<List<ServerModel>> {
    public final ServerDaoImpl serverDao;
    public final h statement;

    public ServerListFetcher(ServerDaoImpl serverDao, h statement) {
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
            // The capacity is the cursor's row count. With zero rows the loop never runs and an
            // empty list comes back, not null.
            ArrayList<ServerModel> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new ServerModel(cursor.getString(nameIndex), cursor.getString(ipIndex), cursor.getLong(scoreIndex), cursor.getString(pingIndex), cursor.getString(countryLongIndex), cursor.getString(countryShortIndex), cursor.getString(usersIndex), cursor.getString(speedIndex), cursor.getString(configIndex)));
            }
            return arrayList;
        } finally {
            // The finally block closes the cursor on both the normal and the exceptional path.
            cursor.close();
        }
    }

    @Override
    public void finalize() {
        statement.g();
    }
}
