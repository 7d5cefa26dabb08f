package com.calnotor.example;

import com.calnotor.ocp.common.sysparam.PropertiesAware;

import java.util.Properties;

import org.springframework.stereotype.Component;

/**
 * Prints each change of the configs that the starter watches in Nacos.
 */
@Component
public class ConfigWatcher implements PropertiesAware {

	/**
	 * Receives the dataId of the changed config with its properties; this example only prints
	 * them.
	 */
	@Override
	public void propertiesChanged(String dataId, Properties props) {
		System.out.println("config " + dataId + " changed: " + props);
	}
}
