/*
 * Completes the multi-OS platform with BLE wiring and reboot. The BLE scan and connection
 * factories return null, and starting or stopping a scan does nothing. The BLE server handler
 * comes from a shared static BleAgentHandler that enableDebianBleTcp connects once. A reboot is
 * attempted only when the host OS is Linux.
 */
package rogo.iot.module.platformmultios;

import debian.platform.AgentBleServerHandler;
import debian.platform.BleAgentHandler;
import debian.platform.HostOs;
import debian.platform.SystemCommands;

import rogo.iot.module.platform.IoTContext;
import rogo.iot.module.platform.ble.callback.IoTBleScanCallback;
import rogo.iot.module.platform.ble.handler.IoTBleConnectionHandler;
import rogo.iot.module.platform.ble.handler.IoTBleScanHandler;
import rogo.iot.module.platform.ble.handler.IoTBleServerHandler;
import rogo.iot.module.platform.callback.SuccessStatus;

public class MultiOsIoTPlatform extends MultiOsIoTPlatformBase {
    /**
     * A directory prefix joined directly to file names by the base class. When it is null, files
     * resolve relative to the working directory.
     */
    public static String pathApp = null;

    private static BleAgentHandler mBleTcpHandler = null;
    private static AgentBleServerHandler bleTcpServerHandler = null;


    public MultiOsIoTPlatform(ConstructorPlatformCallback callback) {
        super(false, callback);
    }

    public MultiOsIoTPlatform(boolean isTestMode, ConstructorPlatformCallback callback) {
        super(isTestMode, callback);
    }

    @Override
    protected IoTBleScanHandler factoryBleScanHandler(IoTContext context) {
        return null;
    }

    @Override
    protected IoTBleServerHandler factoryBleServerHandler(IoTContext context) {
        // Null until enableDebianBleTcp has connected, so call that first to get a server handler.
        return bleTcpServerHandler;
    }

    @Override
    protected IoTBleConnectionHandler factoryBleConnectionHandler(IoTContext context) {
        return null;
    }

    @Override
    protected void simulatorPlatformKeyPress(int keyNo) {

    }

    @Override
    protected void startScanBle(IoTContext context, IoTBleScanCallback callback) {
    }

    @Override
    protected void stopScanBle() {
    }

    public static void enableDebianBleTcp(SuccessStatus status) {
        if (mBleTcpHandler == null) {
            BleAgentHandler handler = new BleAgentHandler();
            // Both fields are set only on success, so a failed connect leaves them null and a
            // later call tries again with a new handler.
            handler.connect(success -> {
                if (success) {
                    mBleTcpHandler = handler;
                    bleTcpServerHandler = new AgentBleServerHandler(mBleTcpHandler);
                }

                status.onStatus(success);
            });
        } else {
            // Already connected, so it reports success without connecting again.
            status.onStatus(true);
        }
    }

    @Override
    protected void rebootOs() {
        if (HostOs.current == HostOs.Linux) {
            SystemCommands.reboot();
        }
    }

}
