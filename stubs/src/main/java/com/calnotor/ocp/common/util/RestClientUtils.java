package com.calnotor.ocp.common.util;

import java.util.Map;

/**
 * Stand-in for the framework's RestClientUtils (outside code that no registry serves): holds the
 * REST client's pool size, wait, configuration source and client properties.
 */
public class RestClientUtils {

	private final int poolSize;

	private final int maxWait;

	private final String config;

	private Map<String, Object> clientProperties;

	public RestClientUtils(int poolSize, int maxWait, String config) {
		this.poolSize = poolSize;
		this.maxWait = maxWait;
		this.config = config;
	}

	public void setClientProperties(Map<String, Object> clientProperties) {
		this.clientProperties = clientProperties;
	}
}
