package com.calnotor.starter.config.applo;

import com.ctrip.framework.apollo.spring.annotation.EnableApolloConfig;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;

/**
 * Loads the Apollo "calnotor.portal" namespace when calnotor.apollo is "true"; order 12 follows
 * "calnotor.dataSource".
 */
@Configuration
@EnableApolloConfig(value = "calnotor.portal",order = 12)
@ConditionalOnProperty(prefix="calnotor",name="apollo",havingValue="true")
public class PortalConfig {}
