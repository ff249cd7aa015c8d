/*
 * Tests the platform's peripheral manager end to end: listing attached USB adapters, telling a
 * listener about them, and moving bytes through a UART handler. The second test runs socat to
 * create a linked pair of pseudo-terminals. The platform opens one end as the board's tty, and the
 * test reads and writes the other end as a plain file. A case-changing helper shows whether
 * outgoing and incoming bytes pass through the helper. Connection results are collected in call
 * order, so the final list checks connect, disconnect and a failed connect together.
 */
package rogo.iot.module.platformmultios;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static rogo.iot.module.platformmultios.TestBoard.json;
import static rogo.iot.module.platformmultios.TestBoard.receive;
import static rogo.iot.module.platformmultios.TestBoard.start;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import debian.platform.UartDataInOutHandler;
import rogo.iot.module.platform.IoTDataInOutHandler;
import rogo.iot.module.platform.IoTPeripheralManager;
import rogo.iot.module.platform.entity.IoTUsbInfo;

/**
 * Each test fails after 60 seconds, which bounds the wait for socat's links and the blocking
 * readFully calls.
 */
@Timeout(60)
class UsbSerialTest {
    /**
     * The exact Gson text that start(true)'s manager is expected to report, so field order and
     * every value must match.
     */
    static final String FTDI = "[{\"usbVendorId\":1027,\"usbProductId\":24577,\"productName\":\"FT232R USB UART\","
            + "\"manufacturerName\":\"FTDI\",\"version\":\"2.00\",\"serialNumber\":\"A50285BI\",\"ttys\":[\"/dev/ttyUSB0\"]}]";

    @Test
    void boardListsItsAdapterAndTellsTheListener() {
        IoTPeripheralManager usb = start(true).factoryPeripheralManager();
        ArrayList<IoTUsbInfo> attached = usb.getCurrentUsbAttached();
        assertEquals(FTDI, json(attached));

        List<String> told = new ArrayList<>();
        // The assert follows the call directly, so the listener must run before
        // checkCurrentUsbAttached returns, and exactly once.
        usb.setUsbAttachedListener(infos -> told.add(json(infos)));
        usb.checkCurrentUsbAttached();
        assertEquals(List.of(FTDI), told);

        assertTrue(usb.getUsbDataInOutHandler(attached.get(0), IoTPeripheralManager.ConnectType.OS_TTY, 0, 0) instanceof UartDataInOutHandler);
        // The expected adapter lists one tty; interface index 1 is expected to give null rather
        // than throw.
        assertNull(usb.getUsbDataInOutHandler(attached.get(0), IoTPeripheralManager.ConnectType.OS_TTY, 1, 0));
    }

    /** Upper-cases what goes out and lower-cases what comes in, a byte at a time. */
    static class CaseHelper implements IoTDataInOutHandler.IoTDataInOutHelper {
        /**
         * Set through setHelperCallback; a processData call made before that would throw
         * NullPointerException.
         */
        IoTDataInOutHandler.IoTDataInOutHelperCallback callback;

        @Override
        public void setHelperCallback(IoTDataInOutHandler.IoTDataInOutHelperCallback callback) {
            this.callback = callback;
        }

        @Override
        public void processDataIn(byte[] data) {
            // Results go back through the callback rather than a return value; "PONG" comes back
            // as "pong".
            callback.onDataInProccessed(new String(data).toLowerCase().getBytes());
        }

        @Override
        public void processDataOut(byte[] data) {
            callback.onDataOutProccessed(new String(data).toUpperCase().getBytes());
        }
    }

    @Test
    void uartTalksOverTheCableWithAndWithoutAHelper(@TempDir Path dir) throws Exception {
        Path board = dir.resolve("board"), far = dir.resolve("far");
        // raw keeps bytes untranslated and unbuffered, echo=0 stops writes coming back, and link=
        // puts symlinks at board and far.
        Process cable = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + board, "pty,raw,echo=0,link=" + far).start();
        // start() returns before socat has made the links, so the loop polls every 50 ms until
        // both exist.
        try {
            while (!Files.exists(board) || !Files.exists(far)) Thread.sleep(50);
            IoTPeripheralManager usb = start(true).factoryPeripheralManager();
            IoTDataInOutHandler uart = usb.getTtyDataInOutHandler(board.toString(), 0);
            BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
            // Incoming data may arrive in several pieces; each is queued, and receive joins them
            // up to the expected length.
            uart.setDataInOutCallback(received::add);
            List<Boolean> statuses = new ArrayList<>();
            uart.connect(statuses::add);

            try (RandomAccessFile farEnd = new RandomAccessFile(far.toFile(), "rw")) {
                uart.write("ping".getBytes());
                byte[] bytes = new byte[4];
                // Blocks until exactly four bytes have crossed the cable.
                farEnd.readFully(bytes);
                assertEquals("ping", new String(bytes));
                farEnd.write("pong".getBytes());
                assertEquals("pong", receive(received, 4));

                // From here "ping" should reach the far end as "PING", and "PONG" should arrive as
                // "pong".
                uart.setDataInOutHelper(new CaseHelper());
                uart.write("ping".getBytes());
                farEnd.readFully(bytes);
                assertEquals("PING", new String(bytes));
                farEnd.write("PONG".getBytes());
                assertEquals("pong", receive(received, 4));
            }
            uart.disconnect(statuses::add);
            // A path that does not exist should report false through the status callback instead
            // of throwing.
            usb.getTtyDataInOutHandler(dir.resolve("absent").toString(), 0).connect(statuses::add);
            // The order is connect, disconnect, then the failed connect.
            assertEquals(List.of(true, true, false), statuses);
        } finally {
            // Stops socat so both pseudo-terminals close before the temporary directory is
            // removed.
            cable.destroy();
        }
    }
}
