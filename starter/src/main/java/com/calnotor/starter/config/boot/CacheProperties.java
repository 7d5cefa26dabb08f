package com.calnotor.starter.config.boot;

import com.calnotor.ocp.common.cache.CacheConfig;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * calnotor.cache.*: cacheType picks the CacheUtils kind; the other properties are the CacheConfig
 * settings of its servers.
 */
@ConfigurationProperties(prefix = "calnotor.cache")
public class CacheProperties extends CacheConfig {

    /**
     * Not part of CacheConfig and never copied into it; compared ignoring case, and null picks the
     * Rediscached default.
     */
    private String cacheType;

    public String getCacheType() {
        return cacheType;
    }

    public void setCacheType(String cacheType) {
        this.cacheType = cacheType;
    }
}
