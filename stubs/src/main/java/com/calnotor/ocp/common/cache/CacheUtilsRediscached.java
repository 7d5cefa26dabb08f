package com.calnotor.ocp.common.cache;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.springframework.util.SerializationUtils;

import redis.clients.jedis.Connection;
import redis.clients.jedis.DefaultJedisClientConfig;
import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisClientConfig;
import redis.clients.jedis.JedisPooled;
import redis.clients.jedis.UnifiedJedis;

/**
 * Stand-in for the framework's CacheUtilsRediscached (outside code that no registry serves): hands
 * on to Jedis, one Redis server, connecting on first use. A String is stored as its UTF-8 text,
 * any other value serialized.
 */
public class CacheUtilsRediscached extends CacheUtils {

	protected CacheConfig config;

	private UnifiedJedis jedis;

	public void setConfig(CacheConfig config) {
		this.config = config;
	}

	protected UnifiedJedis connect() {
		return new JedisPooled(poolConfig(), new HostAndPort(config.getRedisHost(), config.getRedisPort()),
				clientConfig());
	}

	protected JedisClientConfig clientConfig() {
		return DefaultJedisClientConfig.builder().timeoutMillis(config.getRedisTimeout())
				.password(config.getRedisPassword()).database(config.getRedisDatabase()).build();
	}

	protected GenericObjectPoolConfig<Connection> poolConfig() {
		GenericObjectPoolConfig<Connection> pool = new GenericObjectPoolConfig<>();
		pool.setMaxTotal(config.getRedisMaxActive());
		pool.setMaxIdle(config.getRedisMaxIdle());
		pool.setMaxWait(Duration.ofMillis(config.getRedisMaxWait()));
		pool.setTestOnBorrow(config.isRedisTestOnBorrow());
		return pool;
	}

	/**
	 * The "host:port" entries of redisNodes, separated by spaces or commas.
	 */
	protected Set<HostAndPort> nodes() {
		return Arrays.stream(config.getRedisNodes().trim().split("[\\s,]+")).map(HostAndPort::from)
				.collect(Collectors.toSet());
	}

	private synchronized UnifiedJedis jedis() {
		if (jedis == null) {
			jedis = connect();
		}
		return jedis;
	}

	@Override
	public Object getData(String key) {
		byte[] data = jedis().get(key.getBytes(StandardCharsets.UTF_8));
		if (data == null) {
			return null;
		}
		// 0xACED opens every Java serialization stream and no UTF-8 text
		return data.length > 1 && data[0] == (byte) 0xAC && data[1] == (byte) 0xED
				? SerializationUtils.deserialize(data)
				: new String(data, StandardCharsets.UTF_8);
	}

	@Override
	public void putData(String key, Object value, int seconds) {
		byte[] data = value instanceof String text ? text.getBytes(StandardCharsets.UTF_8)
				: SerializationUtils.serialize(value);
		if (seconds > 0) {
			jedis().setex(key.getBytes(StandardCharsets.UTF_8), seconds, data);
		} else {
			jedis().set(key.getBytes(StandardCharsets.UTF_8), data);
		}
	}

	@Override
	public void deleteData(String key) {
		jedis().del(key);
	}
}
