/*
 * Holds mapper locations and extra type aliases for a data source. The getters return the stored
 * array and list themselves, and the no-argument constructor leaves both null.
 */
package com.calnotor.starter.config.ocp;

import java.util.List;

public class DBConfigExtend {
	
	protected String[] mappers;

	protected List<Class<?>> aliases;

	public DBConfigExtend() {
	}

	public DBConfigExtend(String[] mappers) {
		this(mappers, null);
	}

	public DBConfigExtend(String[] mappers, List<Class<?>> aliases) {
		this.mappers = mappers;
		this.aliases = aliases;
	}

	public String[] getSqlMappers() {
		return mappers;
	}

	public List<Class<?>> getSqlTypeAliases() {
		return aliases;
	}
}
