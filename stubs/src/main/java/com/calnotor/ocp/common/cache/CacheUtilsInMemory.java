package com.calnotor.ocp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the framework's CacheUtilsInMemory (outside code that no registry serves): a cache
 * held in this process.
 */
public class CacheUtilsInMemory extends CacheUtils {

	private record Entry(Object value, long expiresAt) {
	}

	private final Map<String, Entry> entries = new ConcurrentHashMap<>();

	@Override
	public Object getData(String key) {
		Entry entry = entries.get(key);
		if (entry == null) {
			return null;
		}
		if (entry.expiresAt() > 0 && entry.expiresAt() <= System.currentTimeMillis()) {
			entries.remove(key, entry);
			return null;
		}
		return entry.value();
	}

	@Override
	public void putData(String key, Object value, int seconds) {
		entries.put(key, new Entry(value, seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0));
	}

	@Override
	public void deleteData(String key) {
		entries.remove(key);
	}
}
