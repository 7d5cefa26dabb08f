package com.calnotor.ocp.common.cache;

import redis.clients.jedis.DefaultJedisClientConfig;
import redis.clients.jedis.JedisSentineled;
import redis.clients.jedis.UnifiedJedis;

/**
 * Stand-in for the framework's CacheUtilsRedisSentinel (outside code that no registry serves):
 * hands on to Jedis through the sentinels in redisNodes for the master named redisMaster.
 */
public class CacheUtilsRedisSentinel extends CacheUtilsRediscached {

	@Override
	protected UnifiedJedis connect() {
		return new JedisSentineled(config.getRedisMaster(), clientConfig(), poolConfig(), nodes(),
				DefaultJedisClientConfig.builder().timeoutMillis(config.getRedisTimeout()).build());
	}
}
