/*
 * Checks the BLE path end to end, with a local ServerSocket accepting the platform's connection in
 * the agent's place. enableDebianBleTcp reports false while nothing listens on the port and true
 * once something does. Bytes then pass both ways through the platform's BLE server handler.
 */
package rogo.iot.module.platformmultios;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;

import debian.platform.BleAgentHandler;
import rogo.iot.module.platform.ble.handler.IoTBleServerHandler;

class BleAgentTest {
    @Test
    void bleDataPassesBothWaysOnceTheAgentListens() throws Exception {
        MultiOsIoTPlatform platform = TestBoard.start(true);
        // Binding port 0 and closing again gives a port that was free a moment ago, so the first
        // enable finds no listener.
        try (ServerSocket free = new ServerSocket(0)) {
            BleAgentHandler.port = free.getLocalPort();
        }
        List<Boolean> statuses = new ArrayList<>();
        MultiOsIoTPlatform.enableDebianBleTcp(statuses::add);
        // After the failed connect no BLE server handler is handed out.
        assertNull(platform.factoryBleServerHandler(null));

        try (ServerSocket agentServer = new ServerSocket(BleAgentHandler.port)) {
            MultiOsIoTPlatform.enableDebianBleTcp(statuses::add);
            MultiOsIoTPlatform.enableDebianBleTcp(statuses::add);
            // Both enables with a listener report true; the list records every status in call
            // order.
            assertEquals(List.of(false, true, true), statuses);
            agentServer.setSoTimeout(5000);
            // Waits up to 5 seconds for the platform's connection.
            try (Socket agent = agentServer.accept()) {
                IoTBleServerHandler ble = platform.factoryBleServerHandler(null);
                BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
                ble.setDataCallback(received::add);
                ble.sendData("hello".getBytes());
                assertEquals("hello", new String(agent.getInputStream().readNBytes(5)));
                agent.getOutputStream().write("world".getBytes());
                // The agent's bytes reach the callback on the handler's reader thread, so the test
                // takes them from a blocking queue.
                assertEquals("world", TestBoard.receive(received, 5));

                agentServer.setSoTimeout(300);
                // The second enable opened no further connection, so nothing more waits to be
                // accepted within 300 ms.
                assertThrows(SocketTimeoutException.class, agentServer::accept);
            }
        }
    }
}
