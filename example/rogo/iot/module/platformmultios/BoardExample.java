/*
 * Starts the multi-OS platform and waits for it to be handed over. It then collects the board's
 * MAC addresses, network interfaces, attached USB devices and a preference it has just written.
 * These go into one ordered map, which is printed as pretty JSON.
 */
package rogo.iot.module.platformmultios;

import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;
import java.util.concurrent.CompletableFuture;

import rogo.iot.module.platform.IoTNetworkManager;
import rogo.iot.module.platform.IoTPreferenceUtil;

/**
 * Plays the module core's part on the board: starts the platform and prints, as JSON, what its
 * network manager, USB manager and preferences give.
 */
public class BoardExample {
    public static void main(String[] args) throws Exception {
        // Set before construction, because LocalDao and factoryFile build their paths from
        // pathApp, so stored files land under target/.
        MultiOsIoTPlatform.pathApp = "target/";
        CompletableFuture<MultiOsIoTPlatformBase> started = new CompletableFuture<>();
        // The constructor hands the started platform to the callback; get() blocks main until that
        // happens, so every factory call below runs on a started platform.
        new MultiOsIoTPlatform(started::complete);
        MultiOsIoTPlatformBase platform = started.get();

        IoTNetworkManager network = platform.factoryNetworkManager();
        IoTPreferenceUtil preferences = platform.factoryPreferenceUtil("example");
        preferences.putString("greeting", "hello from the board");

        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        result.put("macWifi", network.getMacWifi());
        result.put("macEthernet", network.getMacEthernet());
        result.put("interfaces", network.getNetworkConnectivities());
        result.put("usb", platform.factoryPeripheralManager().getCurrentUsbAttached());
        result.put("greeting", preferences.getString("greeting", null));
        System.out.println(new GsonBuilder().setPrettyPrinting().create().toJson(result));
    }
}
