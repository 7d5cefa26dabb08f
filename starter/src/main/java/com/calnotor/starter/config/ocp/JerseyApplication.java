package com.calnotor.starter.config.ocp;

import com.alibaba.fastjson.fix.jaxrs.FastJsonFeature;
import com.alibaba.fastjson.support.config.FastJsonConfig;

import jakarta.ws.rs.ext.ContextResolver;
import jakarta.ws.rs.ext.Provider;

import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;

public class JerseyApplication extends ResourceConfig {

	/**
	 * Sets up the Jersey application behind the servlet registered in ServletConfig. Resources are
	 * scanned from the listed packages.
	 */
	public JerseyApplication() {
		// register your servlet class
		register(OcpServletContainer.class);
		// register upload file feature
		register(MultiPartFeature.class);
		// register fastjson feature
		register(FastJsonFeature.class);
		// register fastjson resolver
		register(FastJsonResolver.class);
		// register package include annotaion Restful
		packages("com.calnotor.ocp.common.rest");
		// Packages that are not on the classpath just contribute no resources.
		packages("com.calnotor.test");
		packages("com.calnotor.example.service.restful");
		// keep META-INF/services lookup enabled
		property("jersey.config.server.disableMetainfServicesLookup", false);
	}

	/**
	 * fastjson resolver
	 */
	@Provider
	static class FastJsonResolver implements ContextResolver<FastJsonConfig> {
		@Override
		public FastJsonConfig getContext(Class<?> type) {
			return new FastJsonConfig();
		}
	}
}
