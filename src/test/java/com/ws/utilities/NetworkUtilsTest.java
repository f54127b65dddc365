/*
 * Checks NetworkUtils against the machine running the tests, so the results depend on its network
 * interfaces.
 */
package com.ws.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.Inet6Address;
import java.net.InetAddress;

import org.junit.Test;

public class NetworkUtilsTest {
	@Test
	public void localAddressResolves() throws Exception {
		String address = NetworkUtils.getLocalIPAddress();
		InetAddress resolved = InetAddress.getByName(address);
		// The string is in square brackets exactly when it resolves to an IPv6 address;
		// InetAddress.getByName accepts that bracketed form.
		assertEquals(resolved instanceof Inet6Address, address.startsWith("[") && address.endsWith("]"));
	}

	@Test
	public void activeAddressesArePrivate() throws Exception {
		for(InetAddress address : NetworkUtils.getActiveIPs()) {
			assertTrue(address.toString(), address.isSiteLocalAddress() || address.isLinkLocalAddress());
		}
	}
}
