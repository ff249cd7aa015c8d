/*
 * Adapts Linux network tools to the IoTNetworkManager interface. The constructor reads the Wi-Fi
 * and Ethernet MAC addresses once from sysfs through a shell and caches them. It then asks
 * SystemCommands for the interface list and keeps it in networkConnectivities, which
 * getNetworkConnectivities and a successful connectWifi refresh later. Scan, connect and soft-AP
 * calls go straight to SystemCommands, and the interface index is used as the wlan number.
 */
package debian.platform;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Scanner;

import rogo.iot.module.platform.IoTNetworkManager;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.entity.IoTNetworkConnectivity;
import rogo.iot.module.platform.entity.IoTWifiInfo;

public class DebianNetworkManager implements IoTNetworkManager
{
    private final String logTag = "DebianNetworkManager";

    /**
     * Both MAC fields hold text without colons. After the constructor each one falls back to the
     * other, so both stay null when no interface could be read.
     */
    String macWifi;
    String macEthernet;
    /**
     * Holds the interface list stored by the last successful listing. If the constructor's first
     * listing fails, it holds an empty list instead.
     */
    Collection<IoTNetworkConnectivity> networkConnectivities;

    public DebianNetworkManager()
    {
        System.out.println("DebianNetworkManager:constructor");
        try
        {
            macWifi = readMacAddress("wlan0");
            if (macWifi != null) macWifi = macWifi.replace(":", "").trim();
            // Ethernet is tried as eth0 and then end0. Only a value read here is stripped in the
            // else branch, because a copied macWifi is already colon-free.
            macEthernet = readMacAddress("eth0");
            if (macEthernet == null) macEthernet = readMacAddress("end0");
            if (macEthernet == null) macEthernet = macWifi;
            else macEthernet = macEthernet.replace(":", "").trim();
            // Wi-Fi falls back to the Ethernet value, so a board that has only end0 reports the
            // same text from both getters.
            if (macWifi == null) macWifi = macEthernet;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        System.out.println("DebianNetworkManager:MacAddress:::"+macWifi+":"+macEthernet);

        // This is the first listing. On failure an empty list is stored, so
        // getNetworkConnectivities has a list to return before any listing succeeds.
        SystemCommands.listNetworkInterfaces(new RequestCallback<Collection<IoTNetworkConnectivity>>() {
            @Override
            public void onSuccess(Collection<IoTNetworkConnectivity> result) {
                handleConnectivities(result);
            }
            @Override
            public void onFailure(int errorCode, String message) {
                networkConnectivities = new ArrayList<>();
            }
            private void handleConnectivities(Collection<IoTNetworkConnectivity> connectivities) {
                DebianNetworkManager.this.networkConnectivities = connectivities;
                System.out.println("listNetworkInterface:"+ new Gson().toJson(connectivities));
            }
        });
    }

    @Override
    public String getMacWifi() {
        return macWifi;
    }

    @Override
    public String getMacEthernet() {
        return macEthernet;
    }

    @Override
    public Collection<IoTNetworkConnectivity> getNetworkConnectivities()
    {
        // Each call starts a fresh listing, and only onSuccess replaces the field. The method
        // returns whatever the field holds when it returns, so a listing that reports later is
        // seen only by the next call.
        SystemCommands.listNetworkInterfaces(new RequestCallback<Collection<IoTNetworkConnectivity>>() {
            @Override
            public void onSuccess(Collection<IoTNetworkConnectivity> result) {
                handleConnectivities(result);
            }
            @Override
            public void onFailure(int errorCode, String message) {
            }
            private void handleConnectivities(Collection<IoTNetworkConnectivity> connectivities) {
                DebianNetworkManager.this.networkConnectivities = connectivities;
            }
        });
        return networkConnectivities;
    }

    /**
     * Returns the first non-blank line printed by cat for /sys/class/net/<inf>/address. It returns
     * null when the output is empty, when that line contains "No such", or when the process cannot
     * be started.
     */
    private String readMacAddress(String inf)
    {
        try
        {
            Process process = execShell(String.format("cat /sys/class/net/%s/address", inf));
            Scanner scanner = new Scanner(process.getInputStream(), "UTF-8");
            while (scanner.hasNextLine())
            {
                String line = scanner.nextLine();
                if (line.trim().isEmpty()) continue;
                scanner.close();
                if (line.contains("No such")) return null;
                return line;
            }
        }
        catch (IOException ignored)
        {
        }
        return null;
    }

    private Process execShell(String command) throws IOException
    {
        return Runtime.getRuntime().exec(new String[] {"/bin/sh", "-c", command});
    }

    /**
     * Starts one scan whose results reach cb. intervalInSeconds is not passed on, and true is
     * returned without waiting for the scan.
     */
    @Override
    public boolean enableScanWifi(int interfaceIndex, int intervalInSeconds, RequestCallback<Collection<IoTWifiInfo>> cb)
    {
        SystemCommands.scanWifi(interfaceIndex, cb);
        return true;
    }

    @Override
    public boolean disableScanWifi(int interfaceIndex)
    {
        SystemCommands.stopScanWifi(interfaceIndex);
        return false;
    }

    @Override public void connectWifi(int interfaceIndex, String ssid, String password, RequestCallback<IoTNetworkConnectivity> cb)
    {
        // After a connection is reported, the interface list is refreshed before cb hears of it.
        // cb.onSuccess gets the connection either way, and the list is stored only if the refresh
        // succeeds.
        SystemCommands.connectWifiByBackend(interfaceIndex, ssid, password, new RequestCallback<IoTNetworkConnectivity>() {
            @Override
            public void onSuccess(IoTNetworkConnectivity result) {
                handleConnected(result);
            }
            @Override
            public void onFailure(int errorCode, String message) {
                cb.onFailure(errorCode, message);
            }
            private void handleConnected(IoTNetworkConnectivity connectivity) {
                SystemCommands.listNetworkInterfaces(new RequestCallback<Collection<IoTNetworkConnectivity>>() {
                    @Override
                    public void onSuccess(Collection<IoTNetworkConnectivity> result) {
                        handleConnectivities(result);
                    }
                    @Override
                    public void onFailure(int errorCode, String message) {
                        cb.onSuccess(connectivity);
                    }
                    private void handleConnectivities(Collection<IoTNetworkConnectivity> connectivities) {
                        DebianNetworkManager.this.networkConnectivities = connectivities;
                        cb.onSuccess(connectivity);
                    }
                });
            }
        });
    }

    @Override
    public void startSoftApWifi(int interfaceNo, String ssid, String password,
                                int channel, int maxCon, RequestCallback<IoTNetworkConnectivity> cb)
    {
        // cb is not passed on. startSoftAp blocks until the nmcli process exits.
        SystemCommands.startSoftAp(interfaceNo, ssid, password, channel, maxCon);
    }

    @Override
    public void stopSoftApWifi(int interfaceNo)
    {
        SystemCommands.stopSoftAp(interfaceNo);
    }
}
