package app.dao.impl;

import java.util.List;

import app.model.ServerModel;
import io.reactivex.Single;

/**
 * Access to the server table. Each read runs when the returned Single is subscribed to.
 */
public interface ServerDao {

    void deleteAll();

    Single<List<ServerModel>> getAllServers();

    Single<List<ServerModel>> getAllServerByScore();

    Single<ServerModel> getFirstServer(String name);
}
