package com.calnotor.ocp.common.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * Stand-in for the framework's NetworkUtils (outside code that no registry serves): this machine's
 * address and the port the web server listens on.
 */
public class NetworkUtils {

	/**
	 * The first IPv4 address of an interface that is up and not loopback, else the local host's.
	 */
	public static String getLocalIP() throws SocketException, UnknownHostException {
		for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (!nif.isUp() || nif.isLoopback()) {
				continue;
			}
			for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
				if (addr.getAddress().length == 4) {
					return addr.getHostAddress();
				}
			}
		}
		return InetAddress.getLocalHost().getHostAddress();
	}

	public static String getLocalPort() {
		return EnviromentUtil.getProperty("local.server.port", EnviromentUtil.getProperty("server.port", "8080"));
	}
}
