// Stand-in for the module core (outside code that cannot be had): only the members the platform calls.
package rogo.iot.module.platform;

import java.util.ArrayList;

import rogo.iot.module.platform.entity.IoTUsbInfo;

public abstract class IoTPeripheralManager {
    public abstract void setUsbAttachedListener(IoTUsbAttachedListener listener);

    public abstract boolean isPermissionGranted(IoTUsbInfo info, boolean requestIfDenied);

    public abstract void checkCurrentUsbAttached();

    public abstract ArrayList<IoTUsbInfo> getCurrentUsbAttached();

    public abstract IoTDataInOutHandler getUsbDataInOutHandler(IoTUsbInfo info, ConnectType type, int interfaceIndex, int dataIOOption);

    public abstract IoTDataInOutHandler getTtyDataInOutHandler(String tty, int dataIOOption);

    public interface IoTUsbAttachedListener {
        void onUsbAttached(ArrayList<IoTUsbInfo> usbInfos);
    }

    public enum ConnectType {
        OS_TTY
    }
}
