package com.calnotor.ocp.common.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Stand-in for the framework's SpringBeanFactory (outside code that no registry serves): keeps the
 * running application context, captured as it starts (registered in META-INF/spring.factories).
 */
public class SpringBeanFactory implements ApplicationContextInitializer<ConfigurableApplicationContext> {

	private static ApplicationContext context;

	@Override
	public void initialize(ConfigurableApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static ApplicationContext getContext() {
		return context;
	}
}
