// Stand-in for the module core (outside code that cannot be had): only the members the platform calls.
package rogo.iot.module.platform;

public interface IoTPreferenceUtil {
    String getString(String key, String defValue);

    void putString(String key, String value);
}
