package com.calnotor.starter.config.applo;

import com.ctrip.framework.apollo.spring.annotation.EnableApolloConfig;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;

/**
 * Loads the Apollo "calnotor.dataSource" namespace when calnotor.apollo is "true"; order 11 follows
 * "application".
 */
@Configuration
@EnableApolloConfig(value = "calnotor.dataSource",order = 11)
@ConditionalOnProperty(prefix="calnotor",name="apollo",havingValue="true")
public class DataSourceConfig {}
