// Stand-in for the module core (outside code that cannot be had): only the members the platform calls.
package rogo.iot.module.platform;

import rogo.iot.module.platform.callback.SuccessStatus;

public abstract class IoTDataInOutHandler {
    public abstract void setDataInOutHelper(IoTDataInOutHelper dataInOutHelper);

    public abstract void setDataInOutCallback(IoTDataInOutCallback inOutCallback);

    public abstract void connect(SuccessStatus status);

    public abstract void write(byte[] data);

    public abstract void write(byte[] data, long writeTimeout);

    public abstract void disconnect(SuccessStatus status);

    public interface IoTDataInOutCallback {
        void onData(byte[] data);
    }

    public interface IoTDataInOutHelper {
        void setHelperCallback(IoTDataInOutHelperCallback callback);

        void processDataIn(byte[] data);

        void processDataOut(byte[] data);
    }

    public interface IoTDataInOutHelperCallback {
        void onDataInProccessed(byte[] data);

        void onDataOutProccessed(byte[] data);
    }
}
