/*
 * Opens one TCP socket to the agent at host:port on connect, then starts a daemon thread that
 * reads from it for the life of the connection. Each chunk read is passed to the data callback,
 * while write sends bytes on the same socket. A write before a successful connect only logs an
 * error, since the socket is still unset.
 */
package debian.platform;

import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.IoTDataInOutHandler;
import rogo.iot.module.platform.callback.SuccessStatus;

/**
 * TCP client of the BLE agent, the board's process that owns the radio: what is written here goes
 * to the agent, and what the agent sends reaches the data callback.
 */
public class BleAgentHandler
{
    private final String logTag = "BleAgentHandler";

    /**
     * Static and read at connect time; tests point port at a free local port before connecting.
     */
    public static String host = "localhost";
    public static int port = 8686;

    private Socket socket;
    /**
     * volatile because it is set from callers' threads and read on the reader thread.
     */
    private volatile IoTDataInOutHandler.IoTDataInOutCallback dataCallback;

    public void setDataCallback(IoTDataInOutHandler.IoTDataInOutCallback callback)
    {
        dataCallback = callback;
    }

    public void connect(SuccessStatus status)
    {
        try
        {
            socket = new Socket(host, port);
        }
        catch (Exception e)
        {
            ILogR.E(logTag, "connect", e);
            status.onStatus(false);
            return;
        }
        // Daemon, so a reader blocked on the socket does not keep the JVM alive.
        Thread reader = new Thread(this::readFromAgent);
        reader.setDaemon(true);
        reader.start();
        status.onStatus(true);
    }

    private void readFromAgent()
    {
        byte[] buffer = new byte[1024];
        try
        {
            InputStream in = socket.getInputStream();
            int length;
            // read returns -1 at end of stream, ending the loop; chunks follow TCP reads, so one
            // message may arrive split or joined with another.
            while ((length = in.read(buffer)) > 0)
            {
                // Copies only the bytes read, since the buffer is reused; data arriving before a
                // callback is set is dropped.
                if (dataCallback != null) dataCallback.onData(Arrays.copyOf(buffer, length));
            }
        }
        catch (Exception e)
        {
            ILogR.E(logTag, "read", e);
        }
    }

    public void write(byte[] data)
    {
        try
        {
            socket.getOutputStream().write(data);
        }
        catch (Exception e)
        {
            ILogR.E(logTag, "write", e);
        }
    }
}
