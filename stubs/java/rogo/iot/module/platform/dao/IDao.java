// Stand-in for the module core (outside code that cannot be had): only the members the platform calls.
package rogo.iot.module.platform.dao;

import rogo.iot.module.platform.callback.SuccessStatus;

public interface IDao {
    void connectDb(SuccessStatus status);

    void clearDb();

    <T> T get(Class<T> clazz, String id);

    void put(String id, Object entity);
}
