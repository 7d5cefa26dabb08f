package com.calnotor.ocp.common.util;

/**
 * Stand-in for the framework's UniqueID (outside code that no registry serves): holds the host id
 * that the service's unique ids are built from.
 */
public class UniqueID {

	private String hostId;

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}
}
