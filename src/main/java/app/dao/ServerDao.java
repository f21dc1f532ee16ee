package app.dao;

import app.model.ServerModel;
import app.model.VipServerModel;

/**
 * Takes the server the user picked from a list, one method per model type.
 */
public interface ServerDao {

    void selectServer(ServerModel server);

    void selectVipServer(VipServerModel server);
}
