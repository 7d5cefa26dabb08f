/*
 * Registers a UTF-8 ResourceBundleMessageSource under the bean name messageSource and wraps it in
 * a MessageSourceHelper.
 */
package com.calnotor.starter.config.boot;

import com.calnotor.ocp.common.language.MessageSourceHelper;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ResourceBundleMessageSource;

@Configuration
public class MessageSourceConfiguration {

    @Bean(name = "messageSource")
    public ResourceBundleMessageSource resourcebundlemessageSource() {
        ResourceBundleMessageSource rbm = new ResourceBundleMessageSource();
        rbm.setDefaultEncoding("UTF-8");
        // Bundles resolve from classpath message.properties and its locale variants.
        rbm.setBasename("message");
        return rbm;
    }

    @Bean(name = "messageSourceHelper")
    public MessageSourceHelper messageSourceHelper() {

        MessageSourceHelper helper = new MessageSourceHelper();
        // Inside a @Configuration class this call is routed to the container, so the helper gets
        // the singleton messageSource bean, not a second instance.
        helper.setMessageSource(resourcebundlemessageSource());
        return helper;
    }
}
