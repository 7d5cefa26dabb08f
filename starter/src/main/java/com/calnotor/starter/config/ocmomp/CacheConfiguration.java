/*
 * Builds the application's main cache client from bound CacheProperties, choosing the backend by
 * the cacheType string. A separate bean always supplies an in-memory cache, whichever backend is
 * chosen.
 */
package com.calnotor.starter.config.ocmomp;

import com.calnotor.ocp.common.cache.CacheConfig;
import com.calnotor.ocp.common.cache.CacheUtils;
import com.calnotor.ocp.common.cache.CacheUtilsInMemory;
import com.calnotor.ocp.common.cache.CacheUtilsMemcached;
import com.calnotor.ocp.common.cache.CacheUtilsRedisCluster;
import com.calnotor.ocp.common.cache.CacheUtilsRedisSentinel;
import com.calnotor.ocp.common.cache.CacheUtilsRediscached;
import com.calnotor.starter.config.boot.CacheProperties;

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
    
    @Bean(name="CacheUtils") 
	public CacheUtils CacheUtils() {
    	
    	// A single CacheConfig carries the general, standalone-Redis and Redis node/master
    	// settings, and it is filled in full before the backend is chosen.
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
    	
    	// Calling equalsIgnoreCase on the literal means a null cacheType simply fails each test.
    	// Thus "Redis_Cluster" selects the cluster client, while null, "redis" or any unknown
    	// value falls through to CacheUtilsRediscached.
    	if ( "memcached".equalsIgnoreCase(properties.getCacheType())) {
    		CacheUtilsMemcached cacheUtils = new CacheUtilsMemcached();
    		cacheUtils.setConfig(cacheConfig);
    		return cacheUtils;
    	} else if ( "memory".equalsIgnoreCase(properties.getCacheType())) {
    		// The in-memory client is returned without the CacheConfig, so every setting copied
    		// above is ignored for this type.
    		return new CacheUtilsInMemory();
    	} else if ( "redis_sentinel".equalsIgnoreCase(properties.getCacheType())) {
        	CacheUtilsRedisSentinel cacheUtils = new CacheUtilsRedisSentinel();
        	cacheUtils.setConfig(cacheConfig);
        	return cacheUtils;
    	} else if ( "redis_cluster".equalsIgnoreCase(properties.getCacheType())) {
        	CacheUtilsRedisCluster cacheUtils = new CacheUtilsRedisCluster();
        	cacheUtils.setConfig(cacheConfig);
        	return cacheUtils;
    	} else {
    		CacheUtilsRediscached cacheUtils = new CacheUtilsRediscached();
    		cacheUtils.setConfig(cacheConfig);
    		return cacheUtils;   		
    	}
    }
    
    
    /**
     * Independent of cacheType, so with cacheType "memory" the context holds two separate
     * in-memory instances, one under each bean name.
     */
    @Bean(name="CacheInMemory")
	public CacheUtils CacheInMemory() {

		return new CacheUtilsInMemory();
    }    
}
