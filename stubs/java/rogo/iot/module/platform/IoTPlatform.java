// Stand-in for the module core (outside code that cannot be had): only the members the platform calls.
package rogo.iot.module.platform;

import java.io.File;
import java.util.HashMap;

import rogo.iot.module.platform.ble.callback.IoTBleScanCallback;
import rogo.iot.module.platform.ble.handler.IoTBleConnectionHandler;
import rogo.iot.module.platform.ble.handler.IoTBleScanHandler;
import rogo.iot.module.platform.ble.handler.IoTBleServerHandler;
import rogo.iot.module.platform.dao.DaoEntityHandler;
import rogo.iot.module.platform.dao.IDao;
import rogo.iot.module.platform.localnwk.IoTMDnsDiscoveryHandler;
import rogo.iot.module.platform.localnwk.IoTMDnsServiceHandler;

public abstract class IoTPlatform {
    public IoTPlatform() {
    }

    protected abstract void startPlatformServiceImpl(IoTPlatformServiceCallback callback);

    protected abstract void resetIoTAppData();

    protected abstract IoTContext factoryContext();

    protected abstract IDao factoryDao(IoTContext context, String filename, int ver, Class[] classes, DaoEntityHandler.DaoEntityHandlerCallback daoEntityHandlerCallback, HashMap<String, Integer> tableAlias);

    protected abstract IoTRunnableHandler factoryRunnableHandler();

    protected abstract IoTPreferenceUtil factoryPreferenceUtil(String fileName);

    protected abstract ILogR factoryLogR();

    protected abstract IoTPeripheralManager factoryPeripheralManager();

    protected abstract IoTNetworkManager factoryNetworkManager();

    protected abstract IoTMDnsServiceHandler factoryMDnsServiceHandler();

    protected abstract IoTMDnsDiscoveryHandler factoryMDnsDiscoveryHandler();

    protected abstract File factoryFile(String filename);

    protected abstract IoTBleScanHandler factoryBleScanHandler(IoTContext context);

    protected abstract IoTBleServerHandler factoryBleServerHandler(IoTContext context);

    protected abstract IoTBleConnectionHandler factoryBleConnectionHandler(IoTContext context);

    protected abstract void simulatorPlatformKeyPress(int keyNo);

    protected abstract void startScanBle(IoTContext context, IoTBleScanCallback callback);

    protected abstract void stopScanBle();

    protected abstract void rebootOs();

    public interface IoTPlatformServiceCallback {
        void onPlatformServiceStarted();
    }
}
