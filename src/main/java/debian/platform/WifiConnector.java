/*
 * Joins a Wi-Fi network with nmcli on wlan<index>, quoting the SSID and password for the shell and
 * adding sudo when runAsRoot is set. When nmcli's response contains the activation phrase, it
 * reads the interface's IPv4 address with ip and awk and reports it as an IoTNetworkConnectivity.
 * Other responses and errors go to cb.onFailure. SystemCommands also uses shellQuote for its
 * soft-AP command.
 */
package debian.platform;

import java.net.InetAddress;
import java.util.Scanner;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.entity.IoTNetworkConnectivity;

public class WifiConnector extends ShellCommand {
    /**
     * Keeps the first address in the ip -brief output and strips its prefix length, so
     * "a.b.c.d/24" gives "a.b.c.d".
     */
    private static final String ipQueryFormat = "ip -brief address show wlan%d | awk '{print $3}' | awk -F/ '{print $1}'";

    /**
     * Single-quotes the value and writes each inner ' as '\'' so the shell passes it unchanged;
     * for example, it's becomes 'it'\''s'. A null value is quoted as the text null.
     */
    static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    public WifiConnector(boolean runAsRoot, final int wlanIndex, String ssid, String password, final RequestCallback<IoTNetworkConnectivity> cb) {
        super(String.format(runAsRoot ? "sudo nmcli dev wifi connect %s password %s ifname wlan%d": "nmcli dev wifi connect %s password %s ifname wlan%d",
                        shellQuote(ssid), shellQuote(password), wlanIndex),
                new ShellCommand.CommandCallback() {
                    @Override
                    public void onResponse(String response) {
                        if(response.contains("successfully activated"))
                        {
                            try
                            {
                                Process process = Runtime.getRuntime().exec(new String[] {"/bin/sh", "-c", String.format(ipQueryFormat, wlanIndex)});
                                Scanner scanner = new Scanner(process.getInputStream(), "UTF-8");
                                while (scanner.hasNextLine())
                                {
                                    String ip = scanner.nextLine().trim();
                                    // Each output line triggers its own callback, so cb can be
                                    // called more than once. An empty, loopback or IPv6 (with
                                    // colons) line reports failure.
                                    if (ip.isEmpty() || ip.equals("127.0.0.1") || ip.contains(":"))
                                    {
                                        cb.onFailure(-1, "can't not get ip");
                                        continue;
                                    }
                                    IoTNetworkConnectivity connectivity = new IoTNetworkConnectivity();
                                    connectivity.setInfNo(wlanIndex);
                                    connectivity.setInfType(2);
                                    // The IPv4 literal is parsed without a name lookup, and
                                    // getAddress yields its four bytes.
                                    connectivity.setIpV4(InetAddress.getByName(ip).getAddress());
                                    connectivity.setStatus(2);
                                    cb.onSuccess(connectivity);
                                }
                                // Any exception from the address query is reported as a failure.
                                scanner.close();
                            } catch (Exception e)
                            {
                                cb.onFailure(-1, e.getMessage());
                            }
                        }
                        else
                        {
                            // Any response without the activation phrase is reported as a wrong
                            // password.
                            cb.onFailure(-1, "wrong password");
                        }
                    }
                    @Override
                    public void onResponseError(String responseError) {
                        cb.onFailure(-1, responseError);
                    }
                    // onFinish does nothing, so outcomes reach cb only from the two methods above.
                    @Override
                    public void onFinish() {
                    }
                });
    }
}
