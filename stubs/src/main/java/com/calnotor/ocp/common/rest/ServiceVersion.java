package com.calnotor.ocp.common.rest;

/**
 * Stand-in for the framework's ServiceVersion (outside code that no registry serves): holds the
 * service's version text; the last one built is the process-wide instance.
 */
public class ServiceVersion {

	private static ServiceVersion instance;

	private final String ver;

	public ServiceVersion(String ver, String enabled, String format) {
		this.ver = ver;
		instance = this;
	}

	public static ServiceVersion getInstance() {
		return instance;
	}

	public String getVer() {
		return ver;
	}
}
