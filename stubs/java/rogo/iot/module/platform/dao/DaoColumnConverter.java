// Stand-in for the module core (outside code that cannot be had): only the members the platform calls.
package rogo.iot.module.platform.dao;

public interface DaoColumnConverter {
}
