/*
 * Wraps a nested JAX-RS context resolver that hands out fastjson configuration.
 */
package com.calnotor.starter.config.ocp;

import com.alibaba.fastjson.support.config.FastJsonConfig;

import jakarta.ws.rs.ext.ContextResolver;

public class JerseyApplicationHealth {
    static class FastJsonResolver implements ContextResolver<FastJsonConfig> {
        @Override
        public FastJsonConfig getContext(Class<?> aClass) {
            // Builds a new default config on every lookup, whatever class is asked for, so no
            // settings are shared.
            return new FastJsonConfig();
        }
    }

}
