// Stand-in for the module core (outside code that cannot be had): only the members the platform calls.
package rogo.iot.module.platform.entity;

import java.util.ArrayList;

public class IoTUsbInfo {
    private int usbVendorId;
    private int usbProductId;
    private String productName;
    private String manufacturerName;
    private String version;
    private String serialNumber;
    private ArrayList<String> ttys;

    public void setUsbVendorId(int usbVendorId) {
        this.usbVendorId = usbVendorId;
    }

    public void setUsbProductId(int usbProductId) {
        this.usbProductId = usbProductId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public ArrayList<String> getTtys() {
        return ttys;
    }

    public void setTtys(ArrayList<String> ttys) {
        this.ttys = ttys;
    }
}
