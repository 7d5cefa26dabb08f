package com.calnotor.ocp.common.util;

import java.util.HashMap;
import java.util.Locale;

/**
 * Stand-in for the framework's HashMapCase (outside code that no registry serves): the row map
 * MyBatis returns, whose column names match whatever case the database gives or the caller asks.
 */
public class HashMapCase extends HashMap<String, Object> {

	private static final long serialVersionUID = 1L;

	@Override
	public Object put(String key, Object value) {
		return super.put(key.toLowerCase(Locale.ROOT), value);
	}

	@Override
	public Object get(Object key) {
		return super.get(key instanceof String name ? name.toLowerCase(Locale.ROOT) : key);
	}
}
