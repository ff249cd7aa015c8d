// Stand-in for the module core (outside code that cannot be had): only the members the platform calls.
package rogo.iot.module.platform.ble.handler;

import rogo.iot.module.platform.IoTDataInOutHandler;

public interface IoTBleServerHandler {
    void sendData(byte[] data);

    void setDataCallback(IoTDataInOutHandler.IoTDataInOutCallback callback);
}
