/*
 * Declares no methods; VipServerDaoImpl implements it as a type only.
 */
package app.dao.impl;

public interface VipServerDao {
}
