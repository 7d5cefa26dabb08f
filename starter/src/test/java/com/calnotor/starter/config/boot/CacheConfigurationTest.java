package com.calnotor.starter.config.boot;

import static org.assertj.core.api.Assertions.assertThat;

import com.calnotor.ocp.common.cache.CacheUtils;
import com.calnotor.ocp.common.cache.CacheUtilsInMemory;
import com.calnotor.ocp.common.cache.CacheUtilsMemcached;
import com.calnotor.ocp.common.cache.CacheUtilsRedisCluster;
import com.calnotor.ocp.common.cache.CacheUtilsRedisSentinel;
import com.calnotor.ocp.common.cache.CacheUtilsRediscached;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

/**
 * Checks that CacheConfiguration picks the class of the CacheUtils bean from
 * calnotor.cache.cacheType, while the CacheInMemory and CacheRedis beans keep fixed classes. Each
 * case runs a fresh context holding only that auto-configuration.
 */
class CacheConfigurationTest {

	private final ApplicationContextRunner runner = new ApplicationContextRunner()
			.withConfiguration(AutoConfigurations.of(CacheConfiguration.class));

	private void assertCacheType(String cacheType, Class<? extends CacheUtils> kind) {
		// A null cacheType sets no property at all, so that case tests the default, which the last
		// assertion expects to be the Rediscached kind.
		runner.withPropertyValues(cacheType == null ? new String[0] : new String[] { "calnotor.cache.cacheType=" + cacheType })
				.run(context -> {
					// hasNotFailed shows that each kind is created with no cache server running
					// for the test.
					assertThat(context).hasNotFailed();
					// isExactlyInstanceOf rejects subclasses, so "redis" must give
					// CacheUtilsRediscached itself.
					assertThat(context.getBean("CacheUtils")).isExactlyInstanceOf(kind);
					assertThat(context.getBean("CacheInMemory")).isExactlyInstanceOf(CacheUtilsInMemory.class);
					assertThat(context.getBean("CacheRedis")).isExactlyInstanceOf(CacheUtilsRediscached.class);
				});
	}

	@Test
	void cacheTypeChoosesTheKindWithoutContactingAServer() {
		assertCacheType("memory", CacheUtilsInMemory.class);
		// The mixed case here expects the type match to ignore case.
		assertCacheType("MemCached", CacheUtilsMemcached.class);
		assertCacheType("redis_sentinel", CacheUtilsRedisSentinel.class);
		assertCacheType("redis_cluster", CacheUtilsRedisCluster.class);
		assertCacheType("redis", CacheUtilsRediscached.class);
		assertCacheType(null, CacheUtilsRediscached.class);
	}
}
