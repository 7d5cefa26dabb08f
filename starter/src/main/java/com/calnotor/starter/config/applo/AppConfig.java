package com.calnotor.starter.config.applo;

import com.ctrip.framework.apollo.spring.annotation.EnableApolloConfig;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;

/**
 * Loads the Apollo "application" namespace only when calnotor.apollo is "true"; order 10 places it
 * relative to the other namespaces.
 */
@Configuration
@EnableApolloConfig(value = "application",order = 10)
@ConditionalOnProperty(prefix="calnotor",name="apollo",havingValue="true")
public class AppConfig {}
