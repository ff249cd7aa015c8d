// Stand-in for the module core (outside code that cannot be had): only the members the platform calls.
package rogo.iot.module.platform.define;

public enum IoTWifiAuthType {
    WEP, WPA_PSK, WPA2_PSK, WPA3_PSK
}
