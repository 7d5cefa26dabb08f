/*
 * A JAX-RS response filter that puts three CORS headers on every response it sees, allowing any
 * origin, the common HTTP methods and a fixed set of request headers.
 */
package com.calnotor.starter.config.ocp;

import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerResponseContext;
import jakarta.ws.rs.container.ContainerResponseFilter;
import jakarta.ws.rs.core.MultivaluedMap;

/**
 * Lets browser front ends on other origins call the service: every response allows any origin.
 */
public class OcpServletContainer implements ContainerResponseFilter {

	@Override
	public void filter(ContainerRequestContext request, ContainerResponseContext response) {
		MultivaluedMap<String, Object> headers = response.getHeaders();
		// putSingle replaces any value already set for the header, so a header a resource set
		// itself is overwritten by these values.
		headers.putSingle("Access-Control-Allow-Origin", "*");
		headers.putSingle("Access-Control-Allow-Methods", "GET, POST, PUT, DELETE, OPTIONS, HEAD");
		headers.putSingle("Access-Control-Allow-Headers", "Origin, X-Requested-With, Content-Type, Accept, Authorization");
	}
}
