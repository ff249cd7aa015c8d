/*
 * Creates one JmDNS instance on the first startDiscovery, bound to the address
 * MDnsServiceHandler.boardAddress picks. Each startDiscovery adds a listener for the given type to
 * that instance. A service is reported to the callback only once JmDNS has resolved it, with its
 * name, a host and its port. stopDiscovery closes the instance so the next start creates a fresh
 * one.
 */
package debian.platform;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.localnwk.IoTMDnsDiscoveryHandler;

/**
 * Finds services of one type over mDNS with JmDNS on the board's address, and reports each one it
 * resolves.
 */
public class MDnsDiscoveryHandler implements IoTMDnsDiscoveryHandler
{
    private final String logTag = "MDnsDiscoveryHandler";
    private JmDNS jmdns;

    @Override
    public void startDiscovery(String type, IoTMDnsDiscoveryCallback cb)
    {
        try
        {
            // Bound to the board's address rather than the default, which
            // MDnsServiceHandler.boardAddress explains.
            if (jmdns == null) jmdns = JmDNS.create(MDnsServiceHandler.boardAddress());
            jmdns.addServiceListener(type, new ServiceListener() {
                @Override
                public void serviceAdded(ServiceEvent event) {
                    // Only the name is known yet; resolving it brings serviceResolved.
                    event.getDNS().requestServiceInfo(event.getType(), event.getName());
                }

                @Override
                public void serviceRemoved(ServiceEvent event) {
                }

                @Override
                public void serviceResolved(ServiceEvent event) {
                    ServiceInfo info = event.getInfo();
                    String[] hosts = info.getHostAddresses();
                    // Uses the first resolved address, falling back to the server's host name when
                    // none is known.
                    cb.onServiceFound(info.getName(), hosts.length > 0 ? hosts[0] : info.getServer(), info.getPort());
                }
            });
        }
        catch (Exception e)
        {
            ILogR.E(logTag, "startDiscovery", e);
        }
    }

    @Override
    public void stopDiscovery()
    {
        if (jmdns == null) return;
        // Close errors are ignored and the field is cleared after, so a later startDiscovery
        // builds a new instance.
        MDnsServiceHandler.closeQuietly(jmdns);
        jmdns = null;
    }
}
