package com.calnotor.ocp.common.sysparam;

import java.util.Properties;

/**
 * Stand-in for the framework's PropertiesAware (outside code that no registry serves): host beans
 * implement it to receive each change of a watched configuration.
 */
public interface PropertiesAware {

	void propertiesChanged(String dataId, Properties props);
}
