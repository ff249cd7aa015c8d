/*
 * Reads and writes preferences through the IDao, prefixing each key with the set's name so sets
 * sharing one DAO stay apart. For example, key "token" in set "app" is stored as id "app:token".
 */
package debian.platform;

import rogo.iot.module.platform.IoTPreferenceUtil;
import rogo.iot.module.platform.dao.IDao;

/**
 * A named set of string preferences, kept in the DAO as CommonPrefEntity under "fileName:key".
 */
public class JsonPreference implements IoTPreferenceUtil
{
    private final String fileName;
    private final IDao dao;

    public JsonPreference(String fileName, IDao dao)
    {
        this.fileName = fileName;
        this.dao = dao;
    }

    @Override
    public String getString(String key, String defValue)
    {
        // A missing id gives defValue, but a stored entity whose value is null returns null.
        CommonPrefEntity entity = dao.get(CommonPrefEntity.class, fileName + ":" + key);
        return entity == null ? defValue : entity.getValue();
    }

    @Override
    public void putString(String key, String value)
    {
        String id = fileName + ":" + key;
        dao.put(id, new CommonPrefEntity(id, value));
    }
}
