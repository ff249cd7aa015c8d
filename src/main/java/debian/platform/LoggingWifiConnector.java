/*
 * Joins a Wi-Fi network with nmcli on wlan<index> and reports the outcome through cb. The SSID and
 * password are shell-quoted into the command, which runs with sudo when runAsRoot is set. When the
 * response says the connection was activated, a second shell query reads the interface's first
 * IPv4 address and wraps it in an IoTNetworkConnectivity. Progress and errors are also printed to
 * standard output.
 */
package debian.platform;

import java.net.InetAddress;
import java.util.Scanner;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.entity.IoTNetworkConnectivity;

public class LoggingWifiConnector extends ShellCommand {
    /**
     * ip -brief prints the name, the state and then the addresses. The first awk keeps the first
     * address and the second cuts off the prefix length, so "a.b.c.d/24" becomes "a.b.c.d".
     */
    private static final String ipQueryFormat = "ip -brief address show wlan%d | awk '{print $3}' | awk -F/ '{print $1}'";

    /**
     * Wraps the value in single quotes and turns each inner ' into '\'' so the shell reads it
     * literally: it's becomes 'it'\''s'. A null value is quoted as the text null.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    public LoggingWifiConnector(boolean runAsRoot, final int wlanIndex, String ssid, String password, final RequestCallback<IoTNetworkConnectivity> cb) {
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
                                    System.out.println("DebianProcessCommandConnectWifiByNMCLI:Result:" + ip);
                                    // Every output line is reported on its own, so cb may get
                                    // several calls. Empty, loopback or IPv6 (with colons) lines
                                    // become failures.
                                    if (ip.isEmpty() || ip.equals("127.0.0.1") || ip.contains(":"))
                                    {
                                        cb.onFailure(-1, "can't not get ip");
                                        continue;
                                    }
                                    IoTNetworkConnectivity connectivity = new IoTNetworkConnectivity();
                                    connectivity.setInfNo(wlanIndex);
                                    connectivity.setInfType(2);
                                    // The text is an IPv4 literal, so getByName parses it without
                                    // a lookup and getAddress gives its four bytes.
                                    connectivity.setIpV4(InetAddress.getByName(ip).getAddress());
                                    connectivity.setStatus(2);
                                    cb.onSuccess(connectivity);
                                }
                                // Exceptions from the query are reported as failures.
                                scanner.close();
                            } catch (Exception e)
                            {
                                cb.onFailure(-1, e.getMessage());
                            }
                        }
                        else
                        {
                            // Any response without the activation phrase is reported with this
                            // message, whatever nmcli printed.
                            cb.onFailure(-1, "wrong password");
                        }
                    }
                    @Override
                    public void onResponseError(String responseError) {
                        System.out.println("DebianProcessCommandConnectWifiByNMCLI:OnError:"+responseError);
                        cb.onFailure(-1, responseError);
                    }
                    @Override
                    public void onFinish() {
                        System.out.println("DebianProcessCommandConnectWifiByNMCLI:onFinish:");
                    }
                });
        System.out.println("DebianProcessCommandConnectWifi");
    }
}
