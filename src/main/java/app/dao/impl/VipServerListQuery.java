package app.dao.impl;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.model.VipServerModel;
import k.t.a;
import k.x.h;
import k.x.o.b;

/**
 * Maps every row of the result to a VipServerModel, in cursor order. The statement lives as long
 * as this object, and g() is called on it only at finalization.
 */
public class VipServerListQuery implements Callable<List<VipServerModel>> {
    public final VipServerDaoImpl vipServerDao;
    public final h statement;

    public VipServerListQuery(VipServerDaoImpl vipServerDaoImpl, h statement) {
        this.vipServerDao = vipServerDaoImpl;
        this.statement = statement;
    }

    public List<VipServerModel> call() throws Exception {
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
            // Capacity comes from the cursor's row count. Zero rows give an empty list, never
            // null.
            ArrayList<VipServerModel> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(new VipServerModel(cursor.getString(idIndex), cursor.getString(userIndex), cursor.getString(passIndex), cursor.getString(ipIndex), cursor.getString(countryShortIndex), cursor.getString(countryIndex), cursor.getString(pingIndex), cursor.getString(speedIndex), cursor.getString(configIndex)));
            }
            return arrayList;
        } finally {
            // The cursor is closed whether the loop finishes or throws.
            cursor.close();
        }
    }

    @Override
    public void finalize() {
        statement.g();
    }
}
