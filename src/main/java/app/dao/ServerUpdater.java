package app.dao;

import app.model.ServerModel;
import app.model.VipServerModel;

/**
 * Update operations selected by an int id, one method per server model type.
 */
public interface ServerUpdater {

    void updateVipServer(int id, VipServerModel vipServerModel);

    void updateServer(int id, ServerModel serverModel);
}
