// Stand-in for the module core (outside code that cannot be had): only the members the platform calls.
package rogo.iot.module.platform.localnwk;

public interface IoTMDnsDiscoveryHandler {
    void startDiscovery(String type, IoTMDnsDiscoveryCallback cb);

    void stopDiscovery();

    interface IoTMDnsDiscoveryCallback {
        void onServiceFound(String name, String host, int port);
    }
}
