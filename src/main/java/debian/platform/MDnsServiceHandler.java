/*
 * Registers services over mDNS on one JmDNS instance created at the first registerService and
 * shared by every later one. unregisterService removes all of them at once and closes the
 * instance. MDnsDiscoveryHandler also uses boardAddress and closeQuietly.
 */
package debian.platform;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;

import rogo.iot.module.platform.ILogR;
import rogo.iot.module.platform.localnwk.IoTMDnsServiceHandler;

/**
 * Advertises services over mDNS with JmDNS on the board's address.
 */
public class MDnsServiceHandler implements IoTMDnsServiceHandler
{
    private final String logTag = "MDnsServiceHandler";
    private JmDNS jmdns;

    @Override
    public void registerService(String type, String name, int port)
    {
        try
        {
            if (jmdns == null) jmdns = JmDNS.create(boardAddress());
            // The empty string gives the service no TXT properties.
            jmdns.registerService(ServiceInfo.create(type, name, port, ""));
        }
        catch (Exception e)
        {
            ILogR.E(logTag, "registerService", e);
        }
    }

    @Override
    public void unregisterService()
    {
        if (jmdns == null) return;
        // All services go before the close, so none stays registered on this instance.
        jmdns.unregisterAllServices();
        closeQuietly(jmdns);
        jmdns = null;
    }

    /**
     * The first up, non-loopback IPv4 address; JmDNS.create() alone binds 127.0.0.1 on the board
     * and fails.
     */
    static InetAddress boardAddress() throws SocketException
    {
        for (NetworkInterface inf : Collections.list(NetworkInterface.getNetworkInterfaces()))
        {
            if (!inf.isUp() || inf.isLoopback()) continue;
            for (InetAddress address : Collections.list(inf.getInetAddresses()))
            {
                // Returns at the first IPv4 address of the first matching interface in enumeration
                // order; IPv6 addresses are skipped.
                if (address instanceof Inet4Address) return address;
            }
        }
        // Null when no interface is up with an IPv4 address.
        return null;
    }

    /**
     * Swallows close errors so callers can clear their field afterwards whatever happens.
     */
    static void closeQuietly(JmDNS jmdns)
    {
        try
        {
            jmdns.close();
        }
        catch (Exception ignored) { }
    }
}
