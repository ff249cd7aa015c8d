// Stand-in for the module core (outside code that cannot be had): only the members the platform calls.
package rogo.iot.module.platform.localnwk;

public interface IoTMDnsServiceHandler {
    void registerService(String type, String name, int port);

    void unregisterService();
}
