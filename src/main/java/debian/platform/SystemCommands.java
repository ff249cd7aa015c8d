/*
 * Static gateway from the platform classes to Linux shell tools. Interface listing, Wi-Fi connect
 * and scan use command objects that report through callbacks. Soft-AP start and stop and scan
 * abort use runShell, which waits for the process and copies its output to standard output with a
 * timestamp. runAsRoot and wifiBackend are global settings read when each call runs, so a change
 * affects only later calls.
 */
package debian.platform;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Scanner;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.define.IoTWifiAuthType;
import rogo.iot.module.platform.entity.IoTNetworkConnectivity;
import rogo.iot.module.platform.entity.IoTWifiInfo;

public class SystemCommands
{
    private static final String logTag = "PiUtils";

    /**
     * When true, most commands get a sudo prefix. setWifiRadio and scanWifi do not read it.
     */
    public static boolean runAsRoot = false;
    public static String wifiBackend = "NMCLI"; // NMCLI or NEONM1;

    public static void listNetworkInterfaces(RequestCallback<Collection<IoTNetworkConnectivity>> cb)
    {
        LinuxNetworkInterfaceScanner scanner = new LinuxNetworkInterfaceScanner(runAsRoot, cb);
        scanner.execute();
    }

    /**
     * Picks the connector from wifiBackend. A null or unknown value fails at once with "not
     * support".
     */
    public static void connectWifiByBackend(int wlanIndex, String ssid, String password, RequestCallback<IoTNetworkConnectivity> cb)
    {
        if (wifiBackend != null)
        {
            if (wifiBackend.equals("NMCLI"))
            {
                LoggingWifiConnector connector = new LoggingWifiConnector(runAsRoot, wlanIndex, ssid, password, cb);
                connector.execute();
            }
            else if (wifiBackend.equals("NEONM1"))
            {
                // nothing is done for this backend, the callback is not called
            }
            else cb.onFailure(-1, "not support");
        }
        else cb.onFailure(-1, "not support");
    }

    public static void resetState()
    {
    }

    /**
     * channel and maxStations are not passed on; nmcli picks them.
     */
    public static void startSoftAp(int wlanIndex, String ssid, String password,
                                 int channel, int maxStations)
    {
        // The SSID and password are shell-quoted. The call blocks until nmcli exits.
        runShell(String.format("%snmcli dev wifi hotspot ifname wlan%d ssid %s password %s", runAsRoot ? "sudo " : "",
                wlanIndex, WifiConnector.shellQuote(ssid), WifiConnector.shellQuote(password)));
    }

    public static void stopSoftAp(int wlanIndex)
    {
        runShell(String.format("%snmcli dev disconnect wlan%d", runAsRoot ? "sudo " : "", wlanIndex));
    }

    public static void setWifiRadio(boolean val)
    {
        new ShellCommand(val ? "nmcli radio wifi on" : "nmcli radio wifi off", null).execute();
    }

    /**
     * Runs wpa_cli scan and then scan_results. Each result line holds the bssid, frequency,
     * signal, flags and SSID, separated by tabs.
     */
    public static void scanWifi(int wlanIndex, RequestCallback<Collection<IoTWifiInfo>> cb)
    {
        ArrayList<IoTWifiInfo> listInfo = new ArrayList<>();
        new ShellCommand(String.format(scanCommandFormat, wlanIndex, wlanIndex), new ShellCommand.CommandCallback() {
            @Override
            public void onResponse(String response) {
                // Splitting on "]\t" separates the SSID, because the flags end with "]". The
                // header line, and a network with an empty SSID, give a single piece and are
                // skipped. In props, index 1 is the frequency, 2 the signal and 3 the flags.
                String[] splits = response.split("]\t");
                if (splits.length == 2) {
                    String[] props = splits[0].split("\t");
                    IoTWifiInfo wifiInfo = new IoTWifiInfo();
                    wifiInfo.setSsid(splits[1].trim());
                    String flags = props[3];
                    // WPA3 and WPA2 are tested before WPA because their text also contains "WPA".
                    // A network with none of these flags gets no auth type set.
                    if (flags.contains("WPA3"))
                        wifiInfo.setAuthType(IoTWifiAuthType.WPA3_PSK.ordinal());
                    else if (flags.contains("WPA2"))
                        wifiInfo.setAuthType(IoTWifiAuthType.WPA2_PSK.ordinal());
                    else if (flags.contains("WPA"))
                        wifiInfo.setAuthType(IoTWifiAuthType.WPA_PSK.ordinal());
                    // A signal of -67 is stored as 67.
                    wifiInfo.setRssi(Math.abs(Integer.parseInt(props[2].trim())));

                    wifiInfo.setFreq(Math.abs(Integer.parseInt(props[1].trim())));
                    listInfo.add(wifiInfo);
                }
            }
            @Override
            public void onResponseError(String responseError) {
                System.out.println("scanWifi:onError");
                // An error is only logged; onFinish, which follows it, still reports the networks
                // gathered so far as success.
            }
            @Override
            public void onFinish() {
                System.out.println("scanWifi:onFinish");
                cb.onSuccess(listInfo);
            }
        }).execute();
    }

    /**
     * Only the scan_results step uses sudo, whatever runAsRoot holds.
     */
    private static final String scanCommandFormat = "wpa_cli -i wlan%d scan && sudo wpa_cli -i wlan%d scan_results";

    public static void stopScanWifi(int wlanIndex)
    {
        runShell(String.format("%swpa_cli -i wlan%d abort_scan", runAsRoot ? "sudo " : "", wlanIndex));
    }

    public static void setHotspotEnabled(boolean val)
    {

    }

    public static void setAutoConnect(boolean val)
    {
    }

    public static void reboot()
    {
        new ShellCommand(runAsRoot ? "sudo reboot" : "reboot", null).execute();
    }

    private static void runShell(String command)
    {
        try
        {
            // Both streams are drained on their own threads, so the process cannot stall on a full
            // pipe while waitFor is waiting.
            Process process = Runtime.getRuntime().exec(new String[] {"/bin/sh", "-c", command});
            pipeToLog(process.getInputStream());
            pipeToLog(process.getErrorStream());
            process.waitFor();
        }
        catch (IOException | InterruptedException e) { e.printStackTrace(); }
    }

    private static void pipeToLog(InputStream stream)
    {
        new Thread(() -> {
            Scanner scanner = new Scanner(stream, "UTF-8");
            while (scanner.hasNextLine()) logLine(scanner.nextLine());
            scanner.close();
        }).start();
    }

    /**
     * SimpleDateFormat is not thread-safe, so logLine is synchronized: the stdout and stderr
     * threads call it at the same time.
     */
    private static SimpleDateFormat logTimeFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss:SSS");
    private static synchronized void logLine(String line) {
        System.out.println(logTimeFormat.format(new Date())+": " + line);
    }
}
