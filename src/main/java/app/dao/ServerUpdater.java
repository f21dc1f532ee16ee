package app.dao;

import app.model.ServerModel;
import app.model.VipServerModel;

/**
 * Row clicks of the server lists, by the row's position, one method per server model type.
 */
public interface ServerUpdater {

    void onVipServerClicked(int position, VipServerModel vipServerModel);

    void onServerClicked(int position, ServerModel serverModel);
}
