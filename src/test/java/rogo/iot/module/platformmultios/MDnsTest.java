/*
 * Advertises a service with the platform's mDNS service handler and discovers it with its
 * discovery handler. It checks the name and port, and that the reported host is a non-loopback
 * address of this machine. Both handlers are released in finally even when an assertion fails.
 */
package rogo.iot.module.platformmultios;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import rogo.iot.module.platform.localnwk.IoTMDnsDiscoveryHandler;
import rogo.iot.module.platform.localnwk.IoTMDnsServiceHandler;

class MDnsTest {
    @Test
    void discoveryFindsTheServiceTheBoardAdvertises() throws Exception {
        IoTMDnsServiceHandler service = TestBoard.start(true).factoryMDnsServiceHandler();
        // The discovery handler creates its own JmDNS instance, apart from the service handler's.
        IoTMDnsDiscoveryHandler discovery = TestBoard.start(true).factoryMDnsDiscoveryHandler();
        CompletableFuture<String[]> found = new CompletableFuture<>();
        try {
            service.registerService("_rogo._tcp.local.", "hub-1", 8080);
            discovery.startDiscovery("_rogo._tcp.local.", (name, host, port) -> found.complete(new String[]{name, host, "" + port}));
            // Waits up to 30 seconds for the first resolved service; only the first completion
            // counts.
            String[] service1 = found.get(30, TimeUnit.SECONDS);
            assertEquals("hub-1", service1[0]);
            assertEquals("8080", service1[2]);
            InetAddress host = InetAddress.getByName(service1[1]);
            assertFalse(host.isLoopbackAddress());
            // getByInetAddress is non-null only for an address bound to a local interface, so the
            // host is this board's own.
            assertNotNull(NetworkInterface.getByInetAddress(host));
        } finally {
            discovery.stopDiscovery();
            service.unregisterService();
        }
    }
}
