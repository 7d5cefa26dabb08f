package com.calnotor.ocp.common.util;

import org.springframework.core.env.Environment;

/**
 * Stand-in for the framework's EnviromentUtil (outside code that no registry serves): reads the
 * running context's Environment.
 */
public class EnviromentUtil {

	public static Environment getEnv() {
		return SpringBeanFactory.getContext().getEnvironment();
	}

	public static String getProperty(String key) {
		return getEnv().getProperty(key);
	}

	public static String getProperty(String key, String defaultValue) {
		return getEnv().getProperty(key, defaultValue);
	}
}
