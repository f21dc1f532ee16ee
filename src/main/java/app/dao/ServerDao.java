package app.dao;

import app.model.ServerModel;
import app.model.VipServerModel;

/**
 * Insert operations for plain and VIP server records, one method per model type.
 */
public interface ServerDao {

    void insertServer(ServerModel server);

    void insertVipServer(VipServerModel server);
}
