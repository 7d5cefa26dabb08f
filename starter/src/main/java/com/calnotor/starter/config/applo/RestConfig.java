package com.calnotor.starter.config.applo;

import com.ctrip.framework.apollo.spring.annotation.EnableApolloConfig;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;

/**
 * Loads the Apollo "calnotor.rest" namespace when calnotor.apollo is "true"; order 13 is the last of
 * these four.
 */
@Configuration
@EnableApolloConfig(value = "calnotor.rest",order = 13)
@ConditionalOnProperty(prefix="calnotor",name="apollo",havingValue="true")
public class RestConfig {}
