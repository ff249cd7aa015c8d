/*
 * Base USB manager that turns tty paths into UartDataInOutHandler instances. Its device list is
 * empty unless a subclass overrides getCurrentUsbAttached, whose result checkCurrentUsbAttached
 * hands to the listener.
 */
package debian.platform;

import java.util.ArrayList;

import rogo.iot.module.platform.IoTDataInOutHandler;
import rogo.iot.module.platform.IoTPeripheralManager;
import rogo.iot.module.platform.entity.IoTUsbInfo;

public class UsbPeripheralManager extends IoTPeripheralManager
{
    private IoTUsbAttachedListener usbAttachedListener;

    @Override
    public void setUsbAttachedListener(IoTUsbAttachedListener listener) {
        usbAttachedListener = listener;
    }

    @Override
    public boolean isPermissionGranted(IoTUsbInfo info, boolean requestIfDenied) {
        // Returns true for every device without checking anything.
        return true;
    }

    @Override
    public void checkCurrentUsbAttached() {
        if (usbAttachedListener != null) usbAttachedListener.onUsbAttached(getCurrentUsbAttached());
    }

    @Override
    public ArrayList<IoTUsbInfo> getCurrentUsbAttached() {
        return new ArrayList<>();
    }

    @Override
    public IoTDataInOutHandler getUsbDataInOutHandler(IoTUsbInfo info, ConnectType type,
                                                      int interfaceIndex, int dataIOOption) {
        System.out.println("getUsbDataInOutHandler::"+type);
        // A handler is made only for OS_TTY with interfaceIndex inside the tty list; for example,
        // index 1 needs at least two ttys. Otherwise the method returns null.
        if (info.getTtys() != null && interfaceIndex < info.getTtys().size()
                && type == ConnectType.OS_TTY)
            return new UartDataInOutHandler(info.getTtys().get(interfaceIndex), dataIOOption);
        return null;
    }

    @Override
    public IoTDataInOutHandler getTtyDataInOutHandler(String tty, int dataIOOption)
    {
        return new UartDataInOutHandler(tty, dataIOOption);
    }

}
