/*
 * Finds this host's local network addresses. getActiveIPs collects the site-local and link-local
 * addresses of interfaces that are up and are not loopback, point-to-point or virtual.
 * getLocalIPAddress picks one address string for the server, falling back first to the host name
 * lookup and then to the loopback string.
 */
package com.ws.utilities;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class NetworkUtils {
	private static final String VIRTUAL_GATEWAY = "192.168.122.1";
	private static final String LOOPBACK_ADDRESS = "127.0.0.1";

	public static List<InetAddress> getActiveIPs() throws SocketException {
		List<InetAddress> ret = new ArrayList<InetAddress>();
		Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();

		while(ifaces.hasMoreElements()) {
			NetworkInterface iface = ifaces.nextElement();
			if(iface.isUp()) {
				Enumeration<InetAddress> addresses = iface.getInetAddresses();
				// The interface checks sit in the loop condition, so a loopback, point-to-point or
				// virtual interface adds no address at all.
				while(addresses.hasMoreElements() && !iface.isLoopback() && !iface.isPointToPoint() && !iface.isVirtual()) {
					InetAddress addr = addresses.nextElement();
					if(addr.isSiteLocalAddress() || addr.isLinkLocalAddress()) ret.add(addr);
				}
			}
		}
		return ret;
	}

	public static String getLocalIPAddress() {
		String localIP = LOOPBACK_ADDRESS;
		try {
			Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
			while(ifaces.hasMoreElements()) {
				NetworkInterface iface = ifaces.nextElement();
				Enumeration<InetAddress> addresses = iface.getInetAddresses();
				while(addresses.hasMoreElements()) {
					InetAddress addr = addresses.nextElement();
					if(VIRTUAL_GATEWAY.equals(addr.getHostAddress())) continue;
					else if(addr.isSiteLocalAddress()) {
						localIP = addr.getHostAddress();
						// An IPv6 literal is wrapped in square brackets so the string can serve as
						// a URL host.
						if(addr instanceof Inet6Address && !localIP.startsWith("[")) localIP = "[" + localIP + "]";
						break;
	       			}
				}
				// The first site-local address found wins, and later interfaces are not examined.
				if(!LOOPBACK_ADDRESS.equals(localIP)) break;
			}

			// This runs only when no interface gave a usable site-local address, and the resolved
			// address may itself be a loopback address.
			if(LOOPBACK_ADDRESS.equals(localIP)) {
				InetAddress localHost = InetAddress.getLocalHost();
				localIP = localHost.getHostAddress();
				if(localHost instanceof Inet6Address && !localIP.startsWith("[")) localIP = "[" + localIP + "]";
			}

		} catch (Exception e) {
			// Ignore and leave localhost as "127.0.0.1"
		}
		return localIP;
	}
}
