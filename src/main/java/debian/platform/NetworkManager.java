/*
 * Derives everything it reports from java.net.NetworkInterface. MAC addresses and connectivity
 * entries come from the non-loopback interfaces listInterfaces returns, each classed as Wi-Fi or
 * wired by its name. The Wi-Fi scan, connect and soft-AP start calls report failure through their
 * callback and do nothing else. NetworkTest shows the factory handing this class out when HostOs
 * is not Linux.
 */
package debian.platform;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import rogo.iot.module.platform.IoTNetworkManager;
import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.entity.IoTNetworkConnectivity;
import rogo.iot.module.platform.entity.IoTWifiInfo;

/**
 * Network manager for other OSes: MACs and interfaces come from java.net.NetworkInterface, and
 * Wi-Fi calls fail with "not support". Names starting with "wl" count as Wi-Fi.
 */
public class NetworkManager implements IoTNetworkManager
{
    private final String logTag = "NetworkManager";

    @Override
    public String getMacWifi()
    {
        // Falls back to a wired MAC when no Wi-Fi interface has one, so a board without Wi-Fi
        // still gets a MAC here; getMacEthernet does the reverse.
        String mac = readMacAddress(true);
        return mac != null ? mac : readMacAddress(false);
    }

    @Override
    public String getMacEthernet()
    {
        String mac = readMacAddress(false);
        return mac != null ? mac : readMacAddress(true);
    }

    /**
     * The first MAC of a non-loopback interface of the kind, without colons, e.g. "aabbccddeeff".
     */
    private String readMacAddress(boolean wifi)
    {
        // Interfaces come in Java's enumeration order, which decides which one counts as first.
        for (NetworkInterface inf : listInterfaces())
        {
            byte[] mac = null;
            try
            {
                mac = inf.getHardwareAddress();
            }
            catch (Exception ignored) { }
            // Skips interfaces with no hardware address or of the other kind: with wifi true only
            // names starting with "wl" pass, e.g. wlan0 but not eth0.
            if (mac == null || inf.getName().startsWith("wl") != wifi) continue;
            StringBuilder hex = new StringBuilder();
            // Two lowercase hex digits per byte; %02x on a negative byte prints its unsigned
            // value, e.g. (byte)0xAB gives "ab".
            for (byte b : mac) hex.append(String.format("%02x", b));
            return hex.toString();
        }
        return null;
    }

    @Override
    public Collection<IoTNetworkConnectivity> getNetworkConnectivities()
    {
        ArrayList<IoTNetworkConnectivity> connectivities = new ArrayList<>();
        // One counter per infType, indexed 1 and 2 with slot 0 unused, so Wi-Fi and wired
        // interfaces are numbered separately from 0: eth0 and wlan0 both get infNo 0.
        int[] infCount = new int[3];
        for (NetworkInterface inf : listInterfaces())
        {
            // infType: 2 = wifi, 1 = wired; status: 2 = connected, 4 = no usable address
            int infType = inf.getName().startsWith("wl") ? 2 : 1;
            IoTNetworkConnectivity connectivity = new IoTNetworkConnectivity();
            connectivity.setInfNo(infCount[infType]++);
            connectivity.setInfType(infType);
            // Starts as no usable address and becomes connected only when an IPv4 address is
            // found; an interface with only IPv6 stays at 4.
            connectivity.setStatus(4);
            for (InetAddress address : Collections.list(inf.getInetAddresses()))
            {
                if (!(address instanceof Inet4Address)) continue;
                connectivity.setIpV4(address.getAddress());
                connectivity.setStatus(2);
                break;
            }
            connectivities.add(connectivity);
        }
        return connectivities;
    }

    private ArrayList<NetworkInterface> listInterfaces()
    {
        ArrayList<NetworkInterface> interfaces = new ArrayList<>();
        try
        {
            for (NetworkInterface inf : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                // Only loopback is filtered out; interfaces that are down are listed too.
                if (!inf.isLoopback()) interfaces.add(inf);
            }
        }
        catch (Exception e)
        {
            // On an error the interfaces gathered so far are returned, possibly none.
            System.out.println(logTag + ":listInterfaces:" + e.getMessage());
        }
        return interfaces;
    }

    @Override
    public boolean enableScanWifi(int interfaceIndex, int intervalInSeconds, RequestCallback<Collection<IoTWifiInfo>> cb)
    {
        // Fails through the callback with code -1 and also returns false, so callers can check
        // either.
        cb.onFailure(-1, "not support");
        return false;
    }

    @Override
    public boolean disableScanWifi(int interfaceIndex)
    {
        // Nothing to stop, since enableScanWifi never starts a scan.
        return false;
    }

    @Override
    public void connectWifi(int interfaceIndex, String ssid, String password, RequestCallback<IoTNetworkConnectivity> cb)
    {
        // Failure comes only through the callback, with code -1.
        cb.onFailure(-1, "not support");
    }

    @Override
    public void startSoftApWifi(int interfaceNo, String ssid, String password,
                                int channel, int maxCon, RequestCallback<IoTNetworkConnectivity> cb)
    {
        cb.onFailure(-1, "not support");
    }

    /**
     * Does nothing, since startSoftApWifi never starts an access point.
     */
    @Override
    public void stopSoftApWifi(int interfaceNo)
    {
    }
}
