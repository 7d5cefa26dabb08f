package com.calnotor.starter.config.ocp;

import org.glassfish.jersey.servlet.ServletContainer;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;

@Configuration
public class ServletConfig {

	@Value("${spring.application.name}")
	String appendpoint;

	@Bean
	@Order(1)
	public ServletRegistrationBean<ServletContainer> servletRegistrationBean() {
		ServletRegistrationBean<ServletContainer> jerseyServlet = new ServletRegistrationBean<>(new ServletContainer(),
				"/" + appendpoint + "/*");
		jerseyServlet.addInitParameter("jakarta.ws.rs.Application", JerseyApplication.class.getName());
		// Loading on startup initialises Jersey when the server starts, not on the first request.
		jerseyServlet.setLoadOnStartup(1);
		return jerseyServlet;
	}
}
