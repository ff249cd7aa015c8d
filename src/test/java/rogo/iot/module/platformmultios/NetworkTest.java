/*
 * Runs the network manager against the board's real interfaces and its Wi-Fi and system commands.
 * MACs are compared with /sys/class/net, and interfaces with expected JSON. Scan, connect and
 * soft-AP results are compared with the callback calls TestBoard.Calls records. BOARD_STATE names
 * a directory where the board leaves files marking a running scan or a reboot. Several tests
 * change shared state, such as sysctl, HostOs.current, SystemCommands.wifiBackend or the soft AP,
 * and set it back afterwards.
 */
package rogo.iot.module.platformmultios;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rogo.iot.module.platformmultios.TestBoard.json;
import static rogo.iot.module.platformmultios.TestBoard.start;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.Test;

import debian.platform.HostOs;
import debian.platform.NetworkManager;
import debian.platform.SystemCommands;
import debian.platform.WifiConnector;
import debian.platform.WifiScanner;
import rogo.iot.module.platform.IoTNetworkManager;
import rogo.iot.module.platform.entity.IoTNetworkConnectivity;
import rogo.iot.module.platform.entity.IoTWifiInfo;

class NetworkTest {
    static final String HOTSPOT = "{\"infNo\":0,\"infType\":2,\"ipV4\":[10,42,0,1],\"status\":2}";
    static final String ETH0 = "{\"infNo\":0,\"infType\":1,\"ipV4\":[-58,51,100,2],\"status\":2}";

    static String mac(String inf) throws Exception {
        // sysfs holds the MAC as colon-separated hex, e.g. aa:bb:cc:dd:ee:ff, which becomes
        // aabbccddeeff to match the managers' format.
        return Files.readString(Path.of("/sys/class/net", inf, "address")).trim().replace(":", "");
    }

    static boolean isUp(String inf) throws Exception {
        // flags holds a hex string such as 0x1003; bit 0 is IFF_UP, so 0x1003 & 1 = 1 means up.
        return (Integer.decode(Files.readString(Path.of("/sys/class/net", inf, "flags")).trim()) & 1) == 1;
    }

    @Test
    void macsAndInterfacesComeFromTheBoard() throws Exception {
        IoTNetworkManager network = start(false).factoryNetworkManager();
        assertEquals(mac("wlan0"), network.getMacWifi());
        assertEquals(mac("eth0"), network.getMacEthernet());
        Collection<IoTNetworkConnectivity> interfaces = network.getNetworkConnectivities();
        // Exactly one wired and one Wi-Fi entry are expected; the message shows the JSON on
        // failure.
        assertEquals(2, interfaces.size(), json(interfaces));
        assertTrue(json(interfaces).contains(ETH0), json(interfaces));
        // Only wlan0's prefix is checked, since its status and address depend on the board's
        // current state.
        assertTrue(json(interfaces).contains("{\"infNo\":0,\"infType\":2,"), json(interfaces));

        // With IPv6 on, wlan0 without a lease holds only its link-local address: no usable address.
        network.stopSoftApWifi(0);
        // sysctl -w with 0 turns IPv6 on for wlan0 and with 1 off again; -q suppresses the echo.
        // The soft AP was stopped just before, so wlan0 has no IPv4 address left.
        String ipv6 = "net.ipv6.conf.wlan0.disable_ipv6=";
        new ProcessBuilder("sysctl", "-qw", ipv6 + 0).inheritIO().start().waitFor();
        // waitFor lets the change apply before the check; finally turns IPv6 back off even if the
        // assertion fails.
        try {
            // No ipV4 field: the link-local IPv6 address does not count, so status stays 4.
            assertTrue(json(network.getNetworkConnectivities()).contains("{\"infNo\":0,\"infType\":2,\"status\":4}"));
        } finally {
            new ProcessBuilder("sysctl", "-qw", ipv6 + 1).inheritIO().start().waitFor();
        }
    }

    @Test
    void scanListsEveryNetworkAndDisableAbortsIt() {
        IoTNetworkManager network = start(false).factoryNetworkManager();
        TestBoard.Calls<Collection<IoTWifiInfo>> scan = new TestBoard.Calls<>();
        // scan.calls is checked right after, so the result is delivered before enableScanWifi
        // returns.
        network.enableScanWifi(0, 10, scan);
        // All three networks come in one success call, in this order.
        assertEquals(List.of("success [{\"ssid\":\"HomeNet\",\"authType\":2,\"rssi\":52,\"freq\":2437},"
                + "{\"ssid\":\"Office\",\"authType\":3,\"rssi\":67,\"freq\":5180},"
                + "{\"ssid\":\"OldCafe\",\"authType\":1,\"rssi\":80,\"freq\":2412}]"), scan.calls);
        // The board marks a running scan with a scan-wlan0 file in BOARD_STATE, and
        // disableScanWifi must remove it.
        Path scanning = Path.of(System.getenv("BOARD_STATE"), "scan-wlan0");
        assertTrue(Files.exists(scanning));
        network.disableScanWifi(0);
        assertFalse(Files.exists(scanning));
    }

    @Test
    void connectGivesWlanTheLeaseOnlyWithTheRightPassword() throws Exception {
        IoTNetworkManager network = start(false).factoryNetworkManager();
        TestBoard.Calls<IoTNetworkConnectivity> wrong = new TestBoard.Calls<>();
        network.connectWifi(0, "HomeNet", "guess", wrong);
        // A wrong password ends in one failure call carrying code -1 and the connection tool's
        // error text.
        assertEquals(List.of("failure -1 Error: Connection activation failed: (7) Secrets were required, but not provided."), wrong.calls);

        TestBoard.Calls<IoTNetworkConnectivity> right = new TestBoard.Calls<>();
        network.connectWifi(0, "HomeNet", "home-secret", right);
        String wlan0 = "{\"infNo\":0,\"infType\":2,\"ipV4\":[-53,0,113,10],\"status\":2}";
        assertEquals(List.of("success " + wlan0), right.calls);
        // The new lease shows up in the connectivity list as well.
        assertTrue(json(network.getNetworkConnectivities()).contains(wlan0));

        TestBoard.Calls<IoTNetworkConnectivity> connector = new TestBoard.Calls<>();
        new WifiConnector(false, 0, "Office", "office-pass", connector).execute();
        // Connecting to Office with WifiConnector directly gives a different lease, 203.0.113.20.
        assertEquals(List.of("success {\"infNo\":0,\"infType\":2,\"ipV4\":[-53,0,113,20],\"status\":2}"), connector.calls);
    }

    @Test
    void connectFailsOnAnUnknownBackend() {
        TestBoard.Calls<IoTNetworkConnectivity> calls = new TestBoard.Calls<>();
        // Any backend other than NMCLI makes connectWifi fail with "not support"; finally restores
        // NMCLI for the other tests.
        SystemCommands.wifiBackend = "IWD";
        try {
            start(false).factoryNetworkManager().connectWifi(0, "HomeNet", "home-secret", calls);
        } finally {
            SystemCommands.wifiBackend = "NMCLI";
        }
        assertEquals(List.of("failure -1 not support"), calls.calls);
    }

    @Test
    void softApHoldsTheHotspotAddressUntilStopped() throws Exception {
        IoTNetworkManager network = start(false).factoryNetworkManager();
        // The callback's calls are not checked here, only the address the AP leaves on wlan0.
        network.startSoftApWifi(0, "Board AP", "it's-secret", 6, 4, new TestBoard.Calls<>());
        assertTrue(json(network.getNetworkConnectivities()).contains(HOTSPOT));
        network.stopSoftApWifi(0);
        // After stopping, wlan0 holds no IPv4 address, so status falls back to 4.
        assertTrue(json(network.getNetworkConnectivities()).contains("{\"infNo\":0,\"infType\":2,\"status\":4}"));
    }

    @Test
    void wifiRadioTakesWlanDownAndUp() throws Exception {
        // setWifiRadio(false) must clear wlan0's up flag, and true must set it again.
        SystemCommands.setWifiRadio(false);
        assertFalse(isUp("wlan0"));
        SystemCommands.setWifiRadio(true);
        assertTrue(isUp("wlan0"));
    }

    @Test
    void wifiScannerReadsNmcliTable() {
        TestBoard.Calls<Collection<IoTWifiInfo>> calls = new TestBoard.Calls<>();
        // The same three networks as the manager's scan, but each freq comes back as 0.
        new WifiScanner(0, calls).execute();
        assertEquals(List.of("success [{\"ssid\":\"HomeNet\",\"authType\":2,\"rssi\":96,\"freq\":0},"
                + "{\"ssid\":\"Office\",\"authType\":3,\"rssi\":66,\"freq\":0},"
                + "{\"ssid\":\"OldCafe\",\"authType\":1,\"rssi\":40,\"freq\":0}]"), calls.calls);
    }

    @Test
    void otherOsesGetTheGenericManagerWithoutWifi() throws Exception {
        // Java lists only interfaces with an address, and IPv6 is off on the board.
        IoTNetworkManager board = start(false).factoryNetworkManager();
        // The soft AP gives wlan0 an IPv4 address, which Java needs in order to list it.
        board.startSoftApWifi(0, "Board AP", "ap-secret", 6, 4, new TestBoard.Calls<>());
        // With HostOs.current switched, the factory hands out the generic NetworkManager; finally
        // sets Linux back for the other tests.
        HostOs.current = HostOs.Other;
        IoTNetworkManager network;
        try {
            network = start(true).factoryNetworkManager();
        } finally {
            HostOs.current = HostOs.Linux;
        }
        assertTrue(network instanceof NetworkManager);
        assertEquals(mac("wlan0"), network.getMacWifi());
        assertEquals(mac("eth0"), network.getMacEthernet());
        // The generic manager gives the same JSON as the Linux one for eth0 and the hotspot.
        assertTrue(json(network.getNetworkConnectivities()).contains(ETH0));
        assertTrue(json(network.getNetworkConnectivities()).contains(HOTSPOT));
        // The AP is stopped before the connect check, leaving wlan0 as the other tests expect.
        board.stopSoftApWifi(0);
        TestBoard.Calls<IoTNetworkConnectivity> calls = new TestBoard.Calls<>();
        network.connectWifi(0, "HomeNet", "home-secret", calls);
        // The generic manager fails connectWifi without touching the board.
        assertEquals(List.of("failure -1 not support"), calls.calls);
    }
}
