/*
 * Lists the names under /sys/class/net with a shell command, keeps only the known wireless and
 * wired names, and turns each into an IoTNetworkConnectivity with an interface number and type.
 * When the listing ends, onFinish runs one ip -brief lookup per kept interface to set its status
 * and IPv4 address. It then hands every collected entry to the callback. The map that onLine fills
 * is the map that onFinish walks.
 */
package debian.platform;

import java.net.InetAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import rogo.iot.module.platform.callback.RequestCallback;
import rogo.iot.module.platform.entity.IoTNetworkConnectivity;

public class LinuxNetworkInterfaceScanner extends ShellCommand {

    private static final String processCommandName = "PiProcessCommandGetNetworkInterfaces";
    private static final String ipAddressLookupCommand = "ip a l %s | awk '/inet/ {print $2}' | awk -F/ '{print $1}'";
    private static final String ipBriefLookupCommand = "ip -brief address show %s | awk '{print $3}' | awk -F/ '{print $1}'";

    public LinuxNetworkInterfaceScanner(boolean scanOnly, RequestCallback<Collection<IoTNetworkConnectivity>> callback) {
        // basename -a prints one interface name per line, for example wlan0 or eth0.
        super("basename -a /sys/class/net/*", new CommandCallback() {
            // Keyed by interface name, so a repeated name replaces its earlier entry.
            HashMap<String, IoTNetworkConnectivity> interfaces = new HashMap<>();

            @Override
            public void onLine(String line) {
                String interfaceName = line.trim();
                int infNo;
                int infType;
                // infType: 2 = wifi, 1 = wired
                switch (interfaceName) {
                    case "wlan0":
                        infNo = 0;
                        infType = 2;
                        break;
                    case "wlan1":
                        infNo = 1;
                        infType = 2;
                        break;
                    case "eth0":
                    // eth0 and end0 both map to wired interface 0, so they share one number.
                    case "end0":
                        infNo = 0;
                        infType = 1;
                        break;
                    case "eth1":
                    case "end1":
                        infNo = 1;
                        infType = 1;
                        break;
                    // Any other name, such as lo, is dropped and never reaches the callback.
                    default:
                        return;
                }

                IoTNetworkConnectivity networkConnectivity = new IoTNetworkConnectivity();
                networkConnectivity.setInfNo(infNo);
                networkConnectivity.setInfType(infType);
                interfaces.put(interfaceName, networkConnectivity);
            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onFinish() {
                try {
                    for (Map.Entry<String, IoTNetworkConnectivity> entry : interfaces.entrySet()) {
                        IoTNetworkConnectivity info = entry.getValue();
                        // A failure for one interface is swallowed so the remaining interfaces are
                        // still looked up, and that entry keeps whatever status it already had.
                        try {
                            String cmd = String.format(ipBriefLookupCommand, entry.getKey());
                            // Runs through /bin/sh -c so that the shell handles the pipes into
                            // awk.
                            Process p = Runtime.getRuntime().exec(new String[]{"/bin/sh", "-c", cmd});

                            Scanner scan = new Scanner(p.getInputStream(), "UTF-8");
                            // Each output line overwrites status and address, so the last line
                            // printed decides the result.
                            while (scan.hasNextLine()) {
                                String line = scan.nextLine().trim();

                                // status: 2 = connected, 4 = no usable address; an IPv6 address
                                // (it has colons) is no IPv4 address.
                                if (line.isEmpty() || line.equals("127.0.0.1") || line.contains(":")) {
                                    info.setStatus(4);
                                } else {
                                    // For a dotted IPv4 literal, getByName parses it without a DNS
                                    // lookup, and getAddress gives its four bytes.
                                    InetAddress ip = InetAddress.getByName(line);
                                    info.setIpV4(ip.getAddress());
                                    info.setStatus(2);
                                }
                            }
                            scan.close();
                        } catch (Exception e) {
                        }
                    }

                    // Passes the map's values, so entries arrive in HashMap order rather than by
                    // interface number.
                    callback.onSuccess(interfaces.values());
                } catch (Exception e) {

                }
            }
        });
    }
}
