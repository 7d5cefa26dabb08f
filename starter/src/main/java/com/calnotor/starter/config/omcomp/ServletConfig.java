/*
 * Registers a Jersey servlet under a URL prefix taken from the Spring application name, with
 * resources scanned from a REST package and a named response filter attached.
 */
package com.calnotor.starter.config.omcomp;

import com.sun.jersey.spi.container.servlet.ServletContainer;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;

@Configuration
public class ServletConfig{
	@Value("${spring.application.name}")
	String appendpoint;
	@Bean
	@Order(1)
	public ServletRegistrationBean servletRegistrationBean() {
		ServletRegistrationBean jersey = new ServletRegistrationBean(new ServletContainer(), "/"+appendpoint+"/*");
		jersey.addInitParameter("com.sun.jersey.spi.container.ContainerResponseFilters",
				  "com.calnotor.starter.config.omcomp.OmcServletContainer");
		jersey.addInitParameter("com.sun.jersey.config.property.packages", "com.calnotor.ocp.common.rest");//Jersey SCAN
		// Initialises the servlet at application startup rather than on its first request.
		jersey.setLoadOnStartup(1);
		return jersey;
	}
	
}
