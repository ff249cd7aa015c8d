// Stand-in for the module core (outside code that cannot be had): only the members the platform calls.
package rogo.iot.module.platform.entity;

public class IoTWifiInfo {
    private String ssid;
    private int authType;
    private int rssi;
    private int freq;

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }
}
