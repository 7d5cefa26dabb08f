package com.calnotor.ocp.common.util;

/**
 * Stand-in for the framework's Sequencer (outside code that no registry serves): a named sequence
 * and the size of the block it takes at a time.
 */
public class Sequencer {

	private final String name;

	private final int size;

	public Sequencer(String name, int size) {
		this.name = name;
		this.size = size;
	}
}
