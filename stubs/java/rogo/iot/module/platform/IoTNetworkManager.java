// Stand-in for the module core (outside code that cannot be had): only the members the platform calls.
package rogo.iot.module.platform;

import java.util.Collection;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.entity.IoTNetworkConnectivity;
import rogo.iot.module.platform.entity.IoTWifiInfo;

public interface IoTNetworkManager {
    String getMacWifi();

    String getMacEthernet();

    Collection<IoTNetworkConnectivity> getNetworkConnectivities();

    boolean enableScanWifi(int interfaceIndex, int intervalInSeconds, RequestCallback<Collection<IoTWifiInfo>> cb);

    boolean disableScanWifi(int interfaceIndex);

    void connectWifi(int interfaceIndex, String ssid, String password, RequestCallback<IoTNetworkConnectivity> cb);

    void startSoftApWifi(int interfaceNo, String ssid, String password, int channel, int maxCon, RequestCallback<IoTNetworkConnectivity> cb);

    void stopSoftApWifi(int interfaceNo);
}
