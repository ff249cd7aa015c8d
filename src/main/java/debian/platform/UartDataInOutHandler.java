/*
 * Connects a jssc serial port to the platform's data in/out interface. connect opens portName at
 * 115200 baud with 8 data bits, 1 stop bit and no parity, and registers serialEventListener.
 * Incoming and outgoing bytes pass through the optional IoTDataInOutHelper: processed input goes
 * to the callback and processed output is written to the port. Without a helper, bytes go straight
 * to the callback or the port.
 */
package debian.platform;

import jssc.SerialPort;
import jssc.SerialPortEventListener;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.IoTDataInOutHandler;
import rogo.iot.module.platform.callback.SuccessStatus;

public class UartDataInOutHandler extends IoTDataInOutHandler
{
    private final String logTag = "CommonInOutUartSerialDataHandler";

    private String portName;
    private int serialOption;
    private SerialPort serialPort;
    private IoTDataInOutCallback dataInOutCallback;
    private IoTDataInOutHelper dataInOutHelper;

    public UartDataInOutHandler(String portName, int serialOption)
    {
        this.portName = portName;
        this.serialOption = serialOption;
    }

    @Override
    public void setDataInOutHelper(IoTDataInOutHelper dataInOutHelper) {
        this.dataInOutHelper = dataInOutHelper;
        // Outgoing data runs write, then processDataOut, then onDataOutProccessed, then the port.
        // Incoming data runs the event, then processDataIn, then onDataInProccessed, then the
        // callback. Set the callback before data arrives, because this path calls it without a
        // null check.
        this.dataInOutHelper.setHelperCallback(new IoTDataInOutHelperCallback() {
            @Override
            public void onDataInProccessed(byte[] data) {
                dataInOutCallback.onData(data);
            }

            @Override
            public void onDataOutProccessed(byte[] data)
            {
                try
                {
                    serialPort.writeBytes(data);
                }
                catch (Exception ignored) { }
            }
        });
    }

    @Override
    public void setDataInOutCallback(IoTDataInOutCallback inOutCallback) {
        dataInOutCallback = inOutCallback;
    }

    @Override
    public void connect(SuccessStatus status)
    {
        ILogR.D(logTag, "connect");
        try
        {
            // A port that is already open is closed first, so calling connect again reopens it
            // with fresh settings and a new listener.
            if (serialPort != null && serialPort.isOpened()) serialPort.closePort();
            serialPort = new SerialPort(portName);
            serialPort.openPort();
            serialPort.setParams(SerialPort.BAUDRATE_115200, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            serialPort.setEventsMask(SerialPort.MASK_CTS | SerialPort.MASK_DSR |
                    SerialPort.MASK_RXCHAR);
            serialPort.addEventListener(serialEventListener);
            status.onStatus(serialPort.isOpened());
        }
        catch (Exception e)
        {
            ILogR.E(logTag, "connect", e);
            status.onStatus(false);
        }
    }

    @Override
    public void write(byte[] data)
    {
        write(data, 0);
    }

    /**
     * writeTimeout is not used, and nothing is written while the port is closed.
     */
    @Override
    public void write(byte[] data, long writeTimeout)
    {
        try
        {
            if (serialPort != null && serialPort.isOpened())
            {
                if (dataInOutHelper != null) dataInOutHelper.processDataOut(data);
                else serialPort.writeBytes(data);
            }
            else ILogR.D(logTag, "not write 2");
        }
        catch (Exception e)
        {
            ILogR.E(logTag, "write 2", e);
        }
    }

    private SerialPortEventListener serialEventListener = event -> {
        ILogR.D(logTag, "serialPortEvent", event.isRXCHAR());
        // Only RXCHAR events are read, while CTS and DSR events are just logged. Nothing is read
        // until a callback is set.
        if (dataInOutCallback != null && event.isRXCHAR())
        {
            try
            {
                byte[] bytes = serialPort.readBytes();
                ILogR.D(logTag, "serialPortData", bytes.length);
                if(dataInOutHelper != null) dataInOutHelper.processDataIn(bytes);
                else dataInOutCallback.onData(bytes);
            }
            catch (Exception e)
            {
                ILogR.D(logTag, "serialPortEvent:ex:", e.getMessage());
            }
        }
    };

    @Override
    public void disconnect(SuccessStatus status)
    {
        ILogR.D(logTag, "disconnect");
        // The port reference is dropped even if closing throws, so the next connect builds a new
        // port. status always receives true.
        if (serialPort != null && serialPort.isOpened())
        {
            try
            {
                serialPort.closePort();
                serialPort = null;
            }
            catch (Exception e)
            {
                serialPort = null;
            }
        }
        if (status != null) status.onStatus(true);
    }
}
