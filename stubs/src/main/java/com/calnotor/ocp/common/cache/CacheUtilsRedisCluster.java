package com.calnotor.ocp.common.cache;

import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.UnifiedJedis;

/**
 * Stand-in for the framework's CacheUtilsRedisCluster (outside code that no registry serves): hands
 * on to Jedis over the Redis cluster whose nodes redisNodes lists.
 */
public class CacheUtilsRedisCluster extends CacheUtilsRediscached {

	@Override
	protected UnifiedJedis connect() {
		return new JedisCluster(nodes(), clientConfig(), poolConfig());
	}
}
