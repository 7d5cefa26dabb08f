package com.calnotor.ocp.common.cache;

import com.calnotor.ocp.common.util.SpringBeanFactory;

/**
 * Stand-in for the framework's CacheUtils (outside code that no registry serves): a key-value
 * cache whose entries expire after the seconds they are put with (0 or less: never).
 */
public abstract class CacheUtils {

	/**
	 * The running context's "CacheUtils" bean.
	 */
	public static CacheUtils getCacheUtils() {
		return SpringBeanFactory.getContext().getBean("CacheUtils", CacheUtils.class);
	}

	public abstract Object getData(String key);

	public abstract void putData(String key, Object value, int seconds);

	public abstract void deleteData(String key);
}
