/*
 * Builds the cache beans from CacheProperties. getCacheConfig copies the bound properties into a
 * CacheConfig, and the CacheUtils bean picks an implementation by the cacheType property, handing
 * that config to every variant except the in-memory one. CacheInMemory and CacheRedis are
 * registered alongside it whatever cacheType says, so a caller can ask for a specific backend by
 * bean name.
 */
package com.calnotor.starter.config.boot;

import com.calnotor.ocp.common.cache.CacheConfig;
import com.calnotor.ocp.common.cache.CacheUtils;
import com.calnotor.ocp.common.cache.CacheUtilsInMemory;
import com.calnotor.ocp.common.cache.CacheUtilsMemcached;
import com.calnotor.ocp.common.cache.CacheUtilsRedisCluster;
import com.calnotor.ocp.common.cache.CacheUtilsRedisSentinel;
import com.calnotor.ocp.common.cache.CacheUtilsRediscached;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(CacheProperties.class)
public class CacheConfiguration {

    private CacheProperties properties;

    public CacheConfiguration(CacheProperties properties) {
        this.properties = properties;
    }

    /**
     * Each call builds a new CacheConfig, so the CacheUtils and CacheRedis beans hold separate
     * objects with the same values; a field added to CacheProperties reaches the caches only if it
     * is copied here.
     */
    public CacheConfig getCacheConfig(){
        CacheConfig cacheConfig = new CacheConfig();
        cacheConfig.setServerList(properties.getServerList());
        cacheConfig.setPoolsize(properties.getPoolsize());
        cacheConfig.setRcvbuf(properties.getRcvbuf());
        cacheConfig.setSndbuf(properties.getSndbuf());
        cacheConfig.setTimeout(properties.getTimeout());
        cacheConfig.setMerge(properties.getMerge());
        cacheConfig.setHeart(properties.isHeart());
        cacheConfig.setRebuild(properties.isRebuild());
        cacheConfig.setCachetime(properties.getCachetime());
        cacheConfig.setRedisHost(properties.getRedisHost());
        cacheConfig.setRedisPort(properties.getRedisPort());
        cacheConfig.setRedisMaxActive(properties.getRedisMaxActive());
        cacheConfig.setRedisMaxIdle(properties.getRedisMaxIdle());
        cacheConfig.setRedisMaxWait(properties.getRedisMaxWait());
        cacheConfig.setRedisTimeout(properties.getRedisTimeout());
        cacheConfig.setRedisTestOnBorrow(properties.isRedisTestOnBorrow());
        cacheConfig.setRedisPassword(properties.getRedisPassword());
        cacheConfig.setRedisDatabase(properties.getRedisDatabase());
        cacheConfig.setRedisNodes(properties.getRedisNodes());
        cacheConfig.setRedisMaster(properties.getRedisMaster());
        return cacheConfig;
    }

    @Bean(name = "CacheUtils")
    public CacheUtils CacheUtils() {

        // Matching ignores case, so "Memcached" or "REDIS_CLUSTER" select the same branches as
        // their lower-case forms.
        if ("memcached".equalsIgnoreCase(properties.getCacheType())) {
            CacheUtilsMemcached cacheUtils = new CacheUtilsMemcached();
            cacheUtils.setConfig(getCacheConfig());

            return cacheUtils;
        }

        else if ("memory".equalsIgnoreCase(properties.getCacheType())) {
            // The in-memory variant is created without a CacheConfig, so none of the server or
            // Redis settings apply to it.
            return new CacheUtilsInMemory();
        }

        else if ("redis_sentinel".equalsIgnoreCase(properties.getCacheType())) {
            CacheUtilsRedisSentinel cacheUtils = new CacheUtilsRedisSentinel();
            cacheUtils.setConfig(getCacheConfig());
            return cacheUtils;
        }

        else if ("redis_cluster".equalsIgnoreCase(properties.getCacheType())) {
            CacheUtilsRedisCluster cacheUtils = new CacheUtilsRedisCluster();
            cacheUtils.setConfig(getCacheConfig());
            return cacheUtils;
        }
        else{
            // Fallback for any other value, including an unset cacheType, since equalsIgnoreCase
            // returns false for null.
            CacheUtilsRediscached cacheUtils = new CacheUtilsRediscached();
            cacheUtils.setConfig(getCacheConfig());
            return cacheUtils;
        }
    }

    @Bean(name = "CacheInMemory")
    public CacheUtils CacheInMemory() {
        return new CacheUtilsInMemory();
    }


    /**
     * Registered whatever cacheType is, so this Redis-backed bean is built from the same
     * properties even when CacheUtils chose another backend.
     */
    @Bean(name = "CacheRedis")
    public CacheUtilsRediscached CacheRedis() {
        CacheUtilsRediscached cacheUtils = new CacheUtilsRediscached();
        cacheUtils.setConfig(getCacheConfig());
        return cacheUtils;
    }
}
