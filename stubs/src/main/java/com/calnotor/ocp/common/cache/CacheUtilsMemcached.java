package com.calnotor.ocp.common.cache;

import com.google.code.yanf4j.core.impl.StandardSocketOption;

import java.io.IOException;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;

/**
 * Stand-in for the framework's CacheUtilsMemcached (outside code that no registry serves): hands
 * on to xmemcached over the config's serverList ("host:port host:port"), connecting on first use.
 */
public class CacheUtilsMemcached extends CacheUtils {

	private CacheConfig config;

	private MemcachedClient client;

	public void setConfig(CacheConfig config) {
		this.config = config;
	}

	private synchronized MemcachedClient client() throws IOException {
		if (client == null) {
			XMemcachedClientBuilder builder = new XMemcachedClientBuilder(config.getServerList());
			builder.setConnectionPoolSize(config.getPoolsize());
			builder.setConnectTimeout(config.getTimeout());
			builder.setOpTimeout(config.getTimeout());
			builder.setEnableHealSession(config.isRebuild());
			if (config.getRcvbuf() > 0) {
				builder.setSocketOption(StandardSocketOption.SO_RCVBUF, config.getRcvbuf());
			}
			if (config.getSndbuf() > 0) {
				builder.setSocketOption(StandardSocketOption.SO_SNDBUF, config.getSndbuf());
			}
			client = builder.build();
			client.setMergeFactor(config.getMerge());
			client.setEnableHeartBeat(config.isHeart());
		}
		return client;
	}

	@Override
	public Object getData(String key) {
		try {
			return client().get(key);
		} catch (Exception e) {
			throw new IllegalStateException("memcached get " + key, e);
		}
	}

	@Override
	public void putData(String key, Object value, int seconds) {
		try {
			client().set(key, Math.max(seconds, 0), value);
		} catch (Exception e) {
			throw new IllegalStateException("memcached set " + key, e);
		}
	}

	@Override
	public void deleteData(String key) {
		try {
			client().delete(key);
		} catch (Exception e) {
			throw new IllegalStateException("memcached delete " + key, e);
		}
	}
}
